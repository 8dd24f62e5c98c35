/*
 * Binds NewFavoritesActivity's three view fields to the views with ids fragment_container, pager
 * and titles, and clears them again in reset.
 */
package com.branetor.chordsbook.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.branetor.chordsbook.R;
import com.branetor.chordsbook.views.BlockableViewPager;
import com.viewpagerindicator.TitlePageIndicator;

public class NewFavoritesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.branetor.chordsbook.activities.NewFavoritesActivity target, Object source) {
    // Parent-class fields are bound first, then this class's own fields.
    com.branetor.chordsbook.activities.NavigationDrawerActivity$$ViewInjector.inject(finder, target, source);
    // findRequiredView throws an exception naming the field when the view is missing from the
    // layout.
    View mFragmentContainerView = finder.findRequiredView(source, R.id.fragment_container, "field 'mFragmentContainer'");
    target.mFragmentContainer = mFragmentContainerView;
    target.mViewPager = (BlockableViewPager) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mTitleIndicator = (TitlePageIndicator) finder.findRequiredView(source, R.id.titles, "field 'mTitleIndicator'");
  }

  public static void reset(com.branetor.chordsbook.activities.NewFavoritesActivity target) {
    // Reset mirrors inject: parent fields are cleared first, then these are set to null.
    com.branetor.chordsbook.activities.NavigationDrawerActivity$$ViewInjector.reset(target);
    target.mFragmentContainer = null;
    target.mViewPager = null;
    target.mTitleIndicator = null;
  }
}
