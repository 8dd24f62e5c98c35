/*
 * Drives the search screen through the three search types chosen by spinner position: song name at
 * 0, song text at 1 and artist at 2. Results come from the driver's server after settle. Tests
 * cover listing results, opening a song into its WebView, short, empty and failed queries, and a
 * pending search that still lands after recreation or a pause. Saved songs keep their flag and
 * text when they reappear in results.
 */
package com.branetor.chordsbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.fragments.SongFragment;
import com.branetor.chordsbook.providers.ChordsContract;
import com.startad.lib.SADView;

import java.net.URLDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public AppDriver driver = new AppDriver();

    /**
     * Selects the search type, types the text and sends IME_ACTION_SEARCH to the box, as the
     * keyboard search key would; the caller settles afterwards.
     */
    private static void search(Activity activity, int type, String text) {
        ((Spinner) activity.findViewById(R.id.search_type_spinner)).setSelection(type);
        EditText box = (EditText) activity.findViewById(R.id.searchSrc);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * True once the text appears anywhere in the window before idleUntil gives up.
     */
    private static boolean shows(Activity activity, String text) throws Exception {
        return AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), text) != null);
    }

    private static String songValue(String songId, String column) {
        try (Cursor cursor = AppDriver.app().getContentResolver().query(ChordsContract.Song.buildSongUri(songId), new String[] {column}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void songNameSearchListsSavesAndOpensResults() throws Exception {
        SearchActivity activity = driver.launch(SearchActivity.class, null);
        assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof SADView);
        search(activity, 0, "sky");
        driver.settle();
        assertTrue(shows(activity, "Northern Sky"));
        // A result row shows the artist and then the language, each on its own line.
        assertTrue(AppDriver.screenText(activity).contains("Anna Vale\nru\n"));
        // A found song has a row whose saved flag is 0.
        assertEquals("0", songValue("20005", "song_saved"));

        AppDriver.tapRow(activity, "Northern Sky");
        driver.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("song") instanceof SongFragment);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertTrue(AppDriver.idleUntil(() -> shadowOf(web).getLastLoadData() != null));
        // The load data is URL-decoded as UTF-8 before the lyric text is searched for.
        assertTrue(URLDecoder.decode(shadowOf(web).getLastLoadData().data, "UTF-8").contains("Geese are flying"));
    }

    @Test
    public void textAndArtistSearchesRunTheirOwnRequests() throws Exception {
        SearchActivity activity = driver.launch(SearchActivity.class, null);
        search(activity, 1, "quiet foxes");
        driver.settle();
        assertTrue(shows(activity, "Fox Trail"));

        // Artist search lists artists, and tapping one runs a second request for that artist's
        // songs.
        search(activity, 2, "amber");
        driver.settle();
        assertTrue(shows(activity, "Amber Lane"));
        AppDriver.tapRow(activity, "Amber Lane");
        driver.settle();
        assertTrue(shows(activity, "Amber Evening"));
    }

    @Test
    public void shortEmptyAndFailedSearchesTellTheUserAndSavedSongsKeepTheirMark() throws Exception {
        SearchActivity activity = driver.launch(SearchActivity.class, null);
        // Two characters are too short: a toast is shown and no service starts, so nothing reaches
        // the server.
        search(activity, 0, "ab");
        assertEquals(activity.getString(R.string.msg_search_toket_is_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedService());

        search(activity, 0, "zzz");
        driver.settle();
        assertEquals(activity.getString(R.string.msg_search_result_is_empty), ShadowToast.getTextOfLatestToast());

        // Yellow Submarine is already saved, so appearing in results must leave its flag at 1 and
        // keep its stored text.
        search(activity, 0, "yellow");
        driver.settle();
        assertTrue(shows(activity, "Yellow Submarine"));
        // Waits on a condition that never holds, so any writes from the result can finish before
        // the row is read.
        AppDriver.idleUntil(() -> false);
        assertEquals("1", songValue("12843", "song_saved"));
        assertTrue(songValue("12843", "song_text").contains("yellow submarine"));

        // With the server stopped, the next request fails and shows the load error.
        driver.server.stop();
        search(activity, 2, "delta");
        driver.settle();
        assertEquals(activity.getString(R.string.error_cant_load_data), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches, then recreates while the request is pending: the new activity must show the
     * progress layout and then the result. The second search is pending across a pause and resume
     * and must end with the progress layout hidden.
     */
    @Test
    public void pendingSearchReachesTheActivityAfterRecreationOrPause() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search(controller.get(), 0, "train");
        controller.recreate();
        // The activity was built outside driver.launch, so driver.top is set by hand to the
        // recreated instance before settle.
        driver.top = controller.get();
        assertEquals(android.view.View.VISIBLE, controller.get().findViewById(R.id.progressLayout).getVisibility());
        driver.settle();
        assertTrue(shows(controller.get(), "Morning Train"));

        search(controller.get(), 0, "sky");
        controller.pause().resume();
        driver.settle();
        assertTrue(shows(controller.get(), "Northern Sky"));
        assertEquals(android.view.View.GONE, controller.get().findViewById(R.id.progressLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
