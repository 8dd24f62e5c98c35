/*
 * Attaches itself to the given pager and serves one fragment per added tab. Each fragment is built
 * from the class and arguments stored at the same position in two parallel lists. Titles are kept
 * separately, so a tab without a title yet shows none. Selecting a page asks the activity to
 * rebuild its options menu.
 */
package com.branetor.chordsbook.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments for a ViewPager, one a tab, each made from its class and arguments; the page
 * titles are given by setTitles.
 */
public class TabAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final FragmentActivity mActivity;
    private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final List<Bundle> mArgs = new ArrayList<Bundle>();
    private List<String> mTitles = new ArrayList<String>();

    public TabAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        // The pager is attached here, before any tab exists, so getCount is 0 until addTab is
        // called.
        pager.setAdapter(this);
    }

    public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
        mClasses.add(clss);
        mArgs.add(args);
        notifyDataSetChanged();
    }

    public void setTitles(List<String> titles) {
        // Keeps the caller's list itself, so later changes to that list show up at the next title
        // lookup.
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Makes a new fragment on each call. FragmentPagerAdapter only asks for one when the
        // fragment manager holds none for that position.
        return Fragment.instantiate(mActivity, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < mTitles.size() ? mTitles.get(position) : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // each page may offer its own menu
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
