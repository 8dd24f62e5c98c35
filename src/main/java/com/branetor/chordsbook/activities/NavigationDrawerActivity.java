/*
 * Gives each screen that extends it a layout with a navigation drawer and the action bar's drawer
 * button. onCreate sets the subclass's layout, binds the drawer views, fills the list from
 * R.array.drawer_items, then sets up the toggle and calls loadAd. The later lifecycle callbacks
 * pass their events to that toggle. A tapped row opens the matching screen unless the current
 * screen is already of that class.
 */
package com.branetor.chordsbook.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.branetor.chordsbook.R;

/**
 * Parent of every screen: sets the screen's layout, whose navigation drawer moves between the
 * artist catalogue, the favourites and the search.
 */
public abstract class NavigationDrawerActivity extends BaseActivity {

    public static final String TAG = NavigationDrawerActivity.class.getSimpleName();

    /** The screens of the drawer, in the order of R.array.drawer_items. */
    private static final Class<?>[] DRAWER_ACTIVITIES = {
            ArtistListActivity.class, NewFavoritesActivity.class, SearchActivity.class
    };

    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @InjectView(R.id.left_drawer)
    ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, because inject finds the drawer views
        // in it.
        setContentView(getContentViewResId());
        ButterKnife.inject(this);

        mDrawerList.setAdapter(ArrayAdapter.createFromResource(this, R.array.drawer_items,
                android.R.layout.simple_list_item_activated_1));
        // Single choice lets setCheckedDrawerItem mark one row and unchecks the row marked before.
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                // isInstance also matches subclasses, so tapping row 0 on ArtistListActivity only
                // closes the drawer. Positions index DRAWER_ACTIVITIES, so the array resource and
                // that list must have the same length and order.
                if (!DRAWER_ACTIVITIES[position].isInstance(NavigationDrawerActivity.this)) {
                    Intent intent = new Intent(NavigationDrawerActivity.this, DRAWER_ACTIVITIES[position]);
                    // CLEAR_TOP reuses an instance of that screen already in the task and finishes
                    // the ones above it, instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadAd();
    }

    /** The screen's layout: a DrawerLayout holding the drawer list. */
    protected abstract int getContentViewResId();

    /** Places the screen's ad banner; screens without one keep this. */
    protected void loadAd() {
    }

    public void setCheckedDrawerItem(int position, boolean checked) {
        mDrawerList.setItemChecked(position, checked);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any restored state has been applied, so the toggle's icon matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer, and other items go to
        // the parent.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
