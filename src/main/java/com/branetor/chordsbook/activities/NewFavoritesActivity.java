/*
 * Shows saved favorites in two swipeable tabs, artists then songs, and opens a song view or an
 * artist's saved-song list in a fragment container laid over them. onCreate builds each tab's
 * arguments from the same saved-song query, one tab taking artist ids and the other song ids. It
 * also counts launches to offer a rate-the-app dialog when the count reaches a multiple of five. A
 * tap shows the container and pushes the new fragment on the back stack, and backing out of the
 * last entry hides the container again. The selected tab and the container's visibility survive
 * recreation through saved state.
 */
package com.branetor.chordsbook.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.branetor.chordsbook.R;
import com.branetor.chordsbook.adapters.TabAdapter;
import com.branetor.chordsbook.fragments.ArtistListFragment;
import com.branetor.chordsbook.fragments.SongFragment;
import com.branetor.chordsbook.fragments.SongListFragment;
import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.models.ArtistDesc;
import com.branetor.chordsbook.models.SongDesc;
import com.branetor.chordsbook.providers.ChordsContract;
import com.branetor.chordsbook.views.BlockableViewPager;
import com.viewpagerindicator.TitlePageIndicator;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

public class NewFavoritesActivity extends NavigationDrawerSinglePaneActivity implements
		ArtistListFragment.OnItemSelectedListener, SongListFragment.OnItemSelectedListener,
        ISimpleDialogListener{

    private static final String STATE_FRAGMENT_CONTAINER_VISIBLE = "fragmentContainerVisible";

    private static final String STATE_TAB_INDEX = "tabIndex";

    /**
     * Owns the two tabs and also serves as the indicator's page-change listener.
     */
    TabAdapter mTabsAdapter;

    /**
     * The injected views stay null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.pager)
    BlockableViewPager mViewPager;

    @InjectView(R.id.titles)
    TitlePageIndicator mTitleIndicator;

    @InjectView(R.id.fragment_container)
    View mFragmentContainer;

    @Override
    protected Fragment onCreatePane() {
        // There is no single pane, so the base class adds nothing, and the container is filled
        // only by replaceFragment after a tap.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSettings appSettings = AppSettings.getOrCreateInstance(this);
        // The redirect does not end this activity's creation; the tabs are still built below.
        if (!appSettings.isFirstTimeArtistDownloadDone()){
            Intent intent = new Intent(getApplicationContext(), ArtistListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // The count is bumped only while isLaunchCounted is false. The dialog shows when the new
        // count is a multiple of five, such as 5 or 10 but not 6, and the rate dialog is still
        // enabled.
        if (!appSettings.isLaunchCounted()){
            int cnt = appSettings.incLaunchCnt();
            Log.d(TAG, "launchCnt = " + cnt);
            if (cnt % 5 == 0 && appSettings.getIsRateMeDialogEnabled()){
                // Request code 42 is what onPositiveButtonClicked checks before opening the store
                // page.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle(R.string.rate_app)
                        .setMessage(R.string.rate_app_description_msg)
                        .setPositiveButtonText(R.string.ok)
                        .setRequestCode(42)
                        .setNegativeButtonText(R.string.remind_later)
                        .setTag("custom-tag")
                                .show();
            }

        }

        // This must run before mViewPager, mTitleIndicator and mFragmentContainer are used below.
        ButterKnife.inject(this);

        // Setup content area tabbed UI
        ActionBar actionBar = getSupportActionBar();
        mTabsAdapter = new TabAdapter(this, mViewPager);

        // The indicator drives the pager, and page changes are passed on to the adapter.
        mTitleIndicator.setViewPager(mViewPager);
        mTitleIndicator.setOnPageChangeListener(mTabsAdapter);


        Cursor cursor = getContentResolver().query(ChordsContract.Song.CONTENT_URI, ChordsContract.SongQuery.PROJECTION, ChordsContract.Song.SAVED_SELECTION, null, null);
        Bundle args = null;
        if (cursor != null){
            int i = 0;
            int[] artistIds = new int[cursor.getCount()];
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A saved artist appears once for each of its saved songs.
                artistIds[i++] = cursor.getInt(ChordsContract.SongQuery.ARTIST_ID);
                cursor.moveToNext();
            }
            cursor.close();
            args = new Bundle();
            args.putIntArray("ArtistIds", artistIds);
            args.putBoolean("downloadFromInet", false);
            args.putBoolean("showPinnedHeader", false);
            args.putString("emptyListMsg", artistIds.length == 0 ? getText(R.string.msg_no_songs_saved).toString():" ");
        }
        // If the cursor was null, args stays null and the tab is added without arguments.
        mTabsAdapter.addTab(actionBar.newTab(), ArtistListFragment.class, args);

        // The same query is run again to get the song ids.
        cursor = getContentResolver().query(ChordsContract.Song.CONTENT_URI, ChordsContract.SongQuery.PROJECTION, ChordsContract.Song.SAVED_SELECTION, null, null);
        args = null;
        if (cursor != null){
            int i = 0;
            int[] songIds = new int[cursor.getCount()];
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                songIds[i++] = cursor.getInt(ChordsContract.SongQuery.SONG_ID);
                cursor.moveToNext();
            }
            cursor.close();
            args = new Bundle();
            args.putSerializable("RequestType", SongListFragment.RequestType.REQUEST_BY_SONG_IDS);
            args.putIntArray("SongIds", songIds);
            args.putBoolean("downloadFromInet", false);
            args.putBoolean("showArtistNames", true);
            args.putString("emptyListMsg", songIds.length == 0 ? getText(R.string.msg_no_songs_saved).toString():" ");
        }
        // The artists tab is at index 0 and the songs tab at 1, and the titles list below must
        // follow the same order.
        mTabsAdapter.addTab(actionBar.newTab(), SongListFragment.class, args);

        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getText(R.string.title_tab_artists).toString());
        titles.add(getText(R.string.title_tab_songs).toString());
        mTabsAdapter.setTitles(titles);

        // Restored only after the tabs exist, so setCurrentItem has pages to select. A missing key
        // defaults to the first tab and a hidden container.
        if (savedInstanceState != null) {
            mTitleIndicator.setCurrentItem(savedInstanceState.getInt(STATE_TAB_INDEX, 0));
            mFragmentContainer.setVisibility(savedInstanceState.getBoolean(STATE_FRAGMENT_CONTAINER_VISIBLE, false) ? View.VISIBLE :View.GONE);
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_new_favorites;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Once the last pushed fragment is popped, the tabs are uncovered and the title is set
        // back.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0){
            mFragmentContainer.setVisibility(View.GONE);
            setTitle(getText(R.string.title_activity_favorite_song_list).toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected page is restored on the page indicator.
        outState.putInt(STATE_TAB_INDEX, mViewPager.getCurrentItem());

        // Saved so that a recreated activity keeps an open song or song list covering the tabs.
        outState.putBoolean(STATE_FRAGMENT_CONTAINER_VISIBLE, mFragmentContainer.getVisibility() == View.VISIBLE);
    }


    @Override
    public void OnSongItemSelected(SongDesc song) {
        // Shown before the push so the new fragment is visible over the tabs.
        mFragmentContainer.setVisibility(View.VISIBLE);

        Fragment front = new SongFragment();
        Bundle extras = new Bundle();
        
        extras.putInt("SongId", song.getId());
        extras.putInt("ArtistId", song.getArtistId());

        // For a song named Yellow Submarine, the title is the favorites title, a colon, a space
        // and then Yellow Submarine.
        String title = getText(R.string.title_activity_favorite_song_list).toString() + ": " + song.getName();
        extras.putString("title", title);
        front.setArguments(extras);

        replaceFragment(front, "song");
    }

    @Override
    public void OnArtistItemSelected(ArtistDesc artist) {
        mFragmentContainer.setVisibility(View.VISIBLE);
        String title;
        Bundle extras = null;
        int[] songIds;

        // Only this artist's saved songs are fetched, and the artist id is turned into a string
        // for the URI.
        Cursor cursor = getContentResolver().query(ChordsContract.Song.buildSongsOfArtistUri(artist.getId()+""), ChordsContract.SongQuery.PROJECTION, ChordsContract.Song.SAVED_SELECTION, null, null);
        if (cursor != null){
            int i = 0;
            songIds = new int[cursor.getCount()];
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) { 
                songIds[i++] = cursor.getInt(ChordsContract.SongQuery.SONG_ID);
                cursor.moveToNext();
            }
            cursor.close();
            extras = new Bundle();

            title = getText(R.string.title_activity_favorite_song_list).toString() + ": " + artist.getName();
            extras.putString("title", title);
            extras.putSerializable("RequestType", SongListFragment.RequestType.REQUEST_BY_SONG_IDS);
            extras.putIntArray("SongIds", songIds);
            extras.putBoolean("downloadFromInet", false);
            extras.putString("emptyListMsg", songIds.length == 0 ? getText(R.string.msg_no_songs_saved).toString():" ");
        }
        // If the cursor was null, extras stays null and the list fragment is created without
        // arguments.
        Fragment front = new SongListFragment();
        front.setArguments(extras);

        replaceFragment(front, "songList");
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Any failure to start the store activity, such as no app handling the market URI, shows a
        // toast instead. Either way, the rate dialog is then marked disabled in AppSettings.
        if (requestCode == 42) {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.branetor.chordsbook"));
                startActivity(intent);
            }
            catch(Exception e)
            {
                Toast toast = Toast.makeText(this, R.string.error_no_play_market, Toast.LENGTH_LONG);
                toast.show();
            }
            AppSettings.getInstance().setDisabledRateMeDialog();
        }
    }

    /**
     * Remind later does nothing, so the dialog stays enabled and shows again at the next multiple
     * of five.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }
}
