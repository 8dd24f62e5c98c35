/*
 * Opens the artist list as the single pane and reacts to taps in it. An artist tap swaps in that
 * artist's song list, and a song tap swaps in the song view, each pushed on the back stack through
 * replaceFragment. The settings for each fragment travel as Bundle arguments.
 */
package com.branetor.chordsbook.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.branetor.chordsbook.R;
import com.branetor.chordsbook.fragments.ArtistListFragment;
import com.branetor.chordsbook.fragments.SongFragment;
import com.branetor.chordsbook.fragments.SongListFragment;
import com.branetor.chordsbook.models.ArtistDesc;
import com.branetor.chordsbook.models.SongDesc;
import com.branetor.chordsbook.providers.ChordsContract;

public class ArtistListActivity extends NavigationDrawerSinglePaneActivity implements
        ArtistListFragment.OnItemSelectedListener, SongListFragment.OnItemSelectedListener {

    @Override
    protected Fragment onCreatePane() {
        // Extras set on the intent here become the fragment's arguments, because the base class
        // copies the intent into arguments right after this method returns.
        setIntent(getIntent().putExtra("hasOptionMenu", true));
        // The query only checks whether any artist is stored locally, and the LIMIT in the sort
        // clause keeps it to ten rows. When there are none, the empty-list message, title and
        // download extras are not added.
        Cursor cursor = getContentResolver().query(ChordsContract.Artist.CONTENT_URI,
                ChordsContract.ArtistQuery.PROJECTION, null, null,
                "artist_name ASC LIMIT 10");
        if (cursor != null && cursor.getCount() > 0) {
            setIntent(getIntent().putExtra("emptyListMsg", " "));
            setIntent(getIntent().putExtra("title", getText(R.string.title_activity_artist_list)
                    .toString()));
            setIntent(getIntent().putExtra("downloadFromInet", true));
        }
        if (cursor != null) {
            cursor.close();
        }
        return new ArtistListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCheckedDrawerItem(0, true);
    }

    @Override
    public void OnArtistItemSelected(ArtistDesc artist) {
        Fragment front = new SongListFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("RequestType", SongListFragment.RequestType.REQUEST_BY_ARTIST_ID);

        extras.putBoolean("downloadFromInet", true);
        extras.putBoolean("hasOptionMenu", true);

        extras.putString("title", artist.getName());

        extras.putInt("ArtistId", artist.getId());
        front.setArguments(extras);

        replaceFragment(front, "songList");
    }

    @Override
    public void OnSongItemSelected(SongDesc song) {
        Fragment front = new SongFragment();
        Bundle extras = new Bundle();
        // Saved state 0 sets downloadFromInet to true; any other value, such as the 1 written for
        // the default song, sets it to false.
        if (song.getSavedState() == 0)
            extras.putBoolean("downloadFromInet", true);
        else
            extras.putBoolean("downloadFromInet", false);

        extras.putInt("SongId", song.getId());
        extras.putInt("ArtistId", song.getArtistId());
        extras.putString("title", song.getName());

        front.setArguments(extras);
        replaceFragment(front, "song");
    }
}
