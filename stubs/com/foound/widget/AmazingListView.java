/*
 * Stand-in for AmazingListView (not served by any registry): the app uses it as a plain ListView
 * whose rows an AmazingAdapter draws with their section headers.
 */
package com.foound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AmazingListView extends ListView {

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
