/*
 * Shows the saved songs as a single-pane song list, opens a song view on tap, and loads an ad
 * banner into the layout's ad container. onCreatePane collects the ids of saved songs into intent
 * extras, which the base class turns into the list fragment's arguments. onCreate first sends the
 * user to the artist list if the first artist download has not happened.
 */
package com.branetor.chordsbook.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.branetor.chordsbook.R;
import com.branetor.chordsbook.fragments.SongFragment;
import com.branetor.chordsbook.fragments.SongListFragment;
import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.models.SongDesc;
import com.branetor.chordsbook.providers.ChordsContract;
import com.startad.lib.SADView;

import java.util.Locale;

/**
 * Activity that embeds a {@link SongListFragment} with the saved songs.
 */
public class FavoriteSongListActivity extends NavigationDrawerSinglePaneActivity implements
		SongListFragment.OnItemSelectedListener {
    private SongListFragment mSongListFragment;
    /**
     * Null until loadAd runs; onDestroy checks for that before destroying it.
     */
    private SADView mSADView = null;

    @Override
    protected Fragment onCreatePane() {
        // The activity's own intent is changed and then set back, so these extras reach the base
        // class's argument copy.
        Intent intent = getIntent();
        int[] songIds;
        String title;

        title = getResources().getString(R.string.title_activity_favorite_song_list);

        // Only rows with song_saved=1 are loaded.
        Cursor cursor = getContentResolver().query(ChordsContract.Song.CONTENT_URI, ChordsContract.SongQuery.PROJECTION, ChordsContract.Song.SAVED_SELECTION, null, null);
        // A null cursor leaves the intent without these extras, so the fragment gets only what the
        // intent already carried.
        if (cursor != null){
            int i = 0;
            songIds = new int[cursor.getCount()];
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and songIds stays a zero-length array.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) { 
                songIds[i++] = cursor.getInt(ChordsContract.SongQuery.SONG_ID);
                cursor.moveToNext();
            }
            cursor.close();
            intent.putExtra("title", title);
            intent.putExtra("RequestType", SongListFragment.RequestType.REQUEST_BY_SONG_IDS);
            intent.putExtra("SongIds", songIds);
            intent.putExtra("downloadFromInet", false);
            intent.putExtra("showArtistNames", true);
            // With zero ids the no-songs message is shown; otherwise a single space is passed.
            intent.putExtra("emptyListMsg", songIds.length == 0 ? getText(R.string.msg_no_songs_saved):" ");
        }

        setIntent(intent);
        mSongListFragment = new SongListFragment();
 
        return mSongListFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the artist list does not stop this activity's own creation, which goes on with
        // the pane already built by the base class.
        if (!AppSettings.getInstance().isFirstTimeArtistDownloadDone()){
            Intent intent = new Intent(getApplicationContext(), ArtistListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (mSADView != null)
            mSADView.destroy();

        super.onDestroy();
    }

    @Override
    protected void loadAd() {

        mSADView = new SADView(this, "YOUR_SAD_APP_ID");
        // Add the ad view to its container.
        LinearLayout container = (LinearLayout) findViewById(R.id.adView);
        container.addView(mSADView);

        String SADlang = "en";
        // These are ISO 639-2 codes: "ukr" or "rus" picks "ru" ads, and any other language picks
        // "en".
        String lang = Locale.getDefault().getISO3Language();
        if (lang.equalsIgnoreCase("ukr") || lang.equalsIgnoreCase("rus"))
            SADlang = "ru";

        mSADView.loadAd(SADlang);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_favorites;
    }

    @Override
    public void OnSongItemSelected(SongDesc song) {
        Fragment front = new SongFragment();
        Bundle extras = new Bundle();
        
        extras.putInt("SongId", song.getId());
        extras.putInt("ArtistId", song.getArtistId());
        extras.putString("title", song.getName());
        front.setArguments(extras);

        replaceFragment(front, "song");
    }
}
