/*
 * Binds the drawer views of NavigationDrawerActivity. inject looks each view up by id in the
 * source and stores it in the activity's field. reset sets both fields back to null so the views
 * are no longer held.
 */
package com.branetor.chordsbook.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.branetor.chordsbook.R;

/**
 * Binds NavigationDrawerActivity's drawer views through ButterKnife.
 */
public class NavigationDrawerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.branetor.chordsbook.activities.NavigationDrawerActivity target, Object source) {
    View view;
    // Throws when the id is absent, and the quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList'");
    target.mDrawerList = (ListView) view;
  }

  public static void reset(com.branetor.chordsbook.activities.NavigationDrawerActivity target) {
    target.mDrawerLayout = null;
    target.mDrawerList = null;
  }
}
