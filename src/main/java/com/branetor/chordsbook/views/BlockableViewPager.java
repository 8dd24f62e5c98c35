/*
 * A ViewPager with no behaviour of its own, and its one constructor is the one that layout
 * inflation calls.
 */
package com.branetor.chordsbook.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The favourites screen's tab pager.
 */
public class BlockableViewPager extends ViewPager {

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
