/*
 * Exercises the artist catalogue screen against the server held by the AppDriver rule. It covers
 * the first download and its section headers, search filtering, downloads and saves that outlive
 * pause, stop or rotation, refusal and failure of a refresh, and the song list opened by tapping
 * an artist. Most tests start from openCatalogue, which waits for the last artist, so each begins
 * with the full list. Song rows are also read through the content provider, to show that a
 * download keeps a saved song's text and flag.
 */
package com.branetor.chordsbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.fragments.ProgressAsyncTaskDialogFragment;
import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.providers.ChordsContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArtistListActivityTest {
    @Rule
    public AppDriver driver = new AppDriver();

    /**
     * Launches the catalogue and settles pending work, then waits for Delta Fox, the last artist
     * in the list, so the download has filled every row before the caller acts.
     */
    private ArtistListActivity openCatalogue() throws Exception {
        ArtistListActivity activity = driver.launch(ArtistListActivity.class, null);
        driver.settle();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Delta Fox") != null));
        return activity;
    }

    /**
     * Depth-first search of the view tree for the first SearchView; returns null when there is
     * none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        // The instanceof test in the loop condition stops the walk at leaf views, which have no
        // children to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads one column of one song row through the provider as a string; returns null when the id
     * has no row.
     */
    private static String songField(int songId, String column) {
        try (Cursor cursor = AppDriver.app().getContentResolver().query(ChordsContract.Song.buildSongUri("" + songId), new String[] {column}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void firstOpenDownloadsArtistsInSectionsAndKeepsSavedSongs() throws Exception {
        ArtistListActivity activity = openCatalogue();
        // Each section letter comes before its artists and the title text Artists comes last, so
        // the order shows sorting by name with one header per first letter.
        assertEquals("A\nAmber Lane\nAnna Vale\nB\nBeatles\nBlue Harbor\nC\nCedar Road\nD\nDelta Fox\nArtists\n",
                AppDriver.screenText(activity));
        assertTrue(AppSettings.getInstance().isFirstTimeArtistDownloadDone());
        assertEquals("1", songField(12843, "song_saved"));
        assertNull("the dialog is gone once saved", activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * A single letter matches only first letters: Beatles, Cedar Road and Delta Fox all contain an
     * a but are filtered out. An empty query restores the full list, and a query with no match
     * must empty both the rows and the section index.
     */
    @Test
    public void searchViewFiltersByFirstLetterOrAnywhere() throws Exception {
        ArtistListActivity activity = openCatalogue();
        SearchView search = searchView(activity.getWindow().getDecorView());
        search.setQuery("a", false);
        // A condition that never holds makes idleUntil use its whole wait, which gives the filter
        // time to apply; the false result is ignored.
        AppDriver.idleUntil(() -> false);
        // The title text is removed so that only rows and section headers are compared.
        assertEquals("A\nAmber Lane\nAnna Vale\n", AppDriver.screenText(activity).replace("Artists\n", ""));
        search.setQuery("Beat", false);
        AppDriver.idleUntil(() -> false);
        assertEquals("B\nBeatles\n", AppDriver.screenText(activity).replace("Artists\n", ""));
        search.setQuery("", false);
        AppDriver.idleUntil(() -> false);
        assertNotNull(AppDriver.find(activity.getWindow().getDecorView(), "Delta Fox"));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        search.setQuery("zzz", false);
        // Unlike the queries above, the empty result is awaited on the list count itself.
        assertTrue(AppDriver.idleUntil(() -> list.getCount() == 0));
        assertEquals("no match leaves no sections", 0, ((SectionIndexer) list.getAdapter()).getSections().length);
    }

    /**
     * Pauses and resumes the screen after the download service has started but before its result
     * is handled, then checks that the result still reaches the list.
     */
    @Test
    public void downloadPendingOverAPauseStillFillsTheList() throws Exception {
        ArtistListActivity activity = driver.launch(ArtistListActivity.class, null);
        // peekNextStartedService leaves the intent in place, so this only waits for the service
        // start without consuming it.
        assertTrue(AppDriver.idleUntil(() -> shadowOf(AppDriver.app()).peekNextStartedService() != null));
        driver.controller.pause().resume();
        driver.settle();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Delta Fox") != null));
    }

    /**
     * Shows a no-op worker task in a ProgressAsyncTaskDialogFragment, then lets it finish while
     * the activity is stopped with its state saved. After start and resume the dialog must be
     * gone, even though the task ended after onSaveInstanceState, when a plain fragment commit
     * would throw.
     */
    @Test
    public void saveFinishingWhileStoppedStillClosesItsDialog() throws Exception {
        ArtistListActivity activity = openCatalogue();
        ProgressAsyncTaskDialogFragment.WorkerAsyncTask<Void, Void> task = new ProgressAsyncTaskDialogFragment.WorkerAsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };
        ProgressAsyncTaskDialogFragment.newInstance(task).show(activity.getSupportFragmentManager(), "dialog");
        // Idling the main looper runs the pending show transaction, so the dialog is attached
        // before the activity stops.
        shadowOf(Looper.getMainLooper()).idle();
        // State is saved before stop, as Android does, so the task's completion falls after
        // onSaveInstanceState.
        driver.controller.pause().saveInstanceState(new Bundle()).stop();
        task.execute();
        assertTrue(AppDriver.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        driver.controller.start().resume();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * With the server stopped, the first refresh starts a download. The second, sent while that
     * download is pending, is refused with a toast. Once the failing download settles, the error
     * toast replaces it and the list stays visible.
     */
    @Test
    public void refreshIsRefusedWhilePendingAndFailureShowsError() throws Exception {
        ArtistListActivity activity = openCatalogue();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("single_pane");
        driver.server.stop();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_artist_list_refresh));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_artist_list_refresh));
        assertEquals(activity.getString(R.string.action_msg_refresh_already_pending), ShadowToast.getTextOfLatestToast());
        driver.settle();
        assertEquals(activity.getString(R.string.error_cant_load_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.list).getVisibility());
    }

    /**
     * Tapping an artist replaces the catalogue with that artist's songs. The saved song keeps its
     * fav icon and stored text, and the unsaved one shows its language and hides the artist name.
     * The title becomes the artist, a refresh starts the service again, and Back returns key
     * handling to the catalogue fragment.
     */
    @Test
    public void tappingAnArtistListsItsSongsKeepingSavedOnes() throws Exception {
        ArtistListActivity activity = openCatalogue();
        AppDriver.tapRow(activity, "Beatles");
        driver.settle();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Morning Train") != null));
        // The song list sits inside fragment_container, so the lookup is scoped to it instead of
        // finding the catalogue's list first.
        ListView list = (ListView) activity.findViewById(R.id.fragment_container).findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        // Each title text view sits two levels below its row view, so two getParent calls reach
        // the row that holds the icon and language views.
        View saved = (View) AppDriver.find(list, "Yellow Submarine").getParent().getParent();
        View other = (View) AppDriver.find(list, "Morning Train").getParent().getParent();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.songFavIcon).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.songFavIcon).getVisibility());
        assertEquals("en", ((android.widget.TextView) other.findViewById(R.id.songLang)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.artistName).getVisibility());
        assertTrue("the saved text stays", songField(12843, "song_text").contains("yellow submarine"));
        assertEquals("Beatles", activity.getTitle().toString());

        Fragment songs = activity.getSupportFragmentManager().findFragmentByTag("songList");
        songs.onOptionsItemSelected(new RoboMenuItem(R.id.action_song_list_refresh));
        assertNotNull("refresh asks the server again", shadowOf(AppDriver.app()).peekNextStartedService());
        activity.onBackPressed();
        assertSame("keys go to the shown list", activity.getSupportFragmentManager().findFragmentByTag("single_pane"), activity.getFragment());
    }

    /**
     * Taps an artist so the song download is pending, then recreates the activity. The download's
     * result must reach the new song fragment, and the restored fragment must still have its
     * options menu and accept a refresh.
     */
    @Test
    public void songListDownloadPendingOverARotationEndsAndKeepsItsMenu() throws Exception {
        AppDriver.tapRow(openCatalogue(), "Beatles");
        // recreate returns the new activity instance; the one from openCatalogue is destroyed and
        // must not be used after this.
        ArtistListActivity activity = (ArtistListActivity) driver.recreate();
        driver.settle();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Morning Train") != null));
        Fragment songs = activity.getSupportFragmentManager().findFragmentByTag("songList");
        assertTrue(songs.hasOptionsMenu());
        songs.onOptionsItemSelected(new RoboMenuItem(R.id.action_song_list_refresh));
        assertNotNull("the refresh is taken", shadowOf(AppDriver.app()).peekNextStartedService());
    }

    /**
     * Inserts an artist with id 999 that the server has no songs for. Tapping it must hide the
     * progress layout once its empty download ends, and a later refresh must not be blocked as
     * still pending.
     */
    @Test
    public void artistWithoutSongsOnTheServerEndsItsDownload() throws Exception {
        ArtistListActivity activity = openCatalogue();
        ContentValues artist = new ContentValues();
        artist.put("artist_id", 999);
        artist.put("artist_name", "Echo Hall");
        // The insert goes through the provider, and the wait below shows the shown list picks up
        // the new row without a refresh.
        AppDriver.app().getContentResolver().insert(ChordsContract.Artist.CONTENT_URI, artist);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Echo Hall") != null));
        AppDriver.tapRow(activity, "Echo Hall");
        driver.settle();
        Fragment songs = activity.getSupportFragmentManager().findFragmentByTag("songList");
        assertEquals(View.GONE, songs.getView().findViewById(R.id.progressLayout).getVisibility());
        songs.onOptionsItemSelected(new RoboMenuItem(R.id.action_song_list_refresh));
        assertNotNull("the refresh is taken", shadowOf(AppDriver.app()).peekNextStartedService());
    }

    /**
     * Cedar Road's song has a language the screen does not show, so its row carries no language
     * text. Deleting artist 103's songs through the provider must then clear the shown list.
     */
    @Test
    public void unknownLanguageShowsBlank() throws Exception {
        ArtistListActivity activity = openCatalogue();
        AppDriver.tapRow(activity, "Cedar Road");
        driver.settle();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Cedar Waltz") != null));
        // Only the song title and the screen title remain; the unknown language adds no line to
        // the row.
        assertEquals("Cedar Waltz\nCedar Road\n", AppDriver.screenText(activity));
        AppDriver.app().getContentResolver().delete(ChordsContract.Song.CONTENT_URI, "artist_id=?", new String[] {"103"});
        assertTrue("the emptied list drops its rows", AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Cedar Waltz") == null));
    }
}
