/*
 * Tests the tabbed favorites screen. First launch seeds a saved Beatles song and starts the
 * catalogue screen. Taps open an artist's saved songs and then a song, and Back unwinds both. An
 * install that is already seeded shows the empty message, the fifth launch offers a rating dialog
 * once, and the selected tab survives recreation.
 */
package com.branetor.chordsbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.fragments.SongFragment;
import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.providers.ChordsContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewFavoritesActivityTest {
    @Rule
    public AppDriver driver = new AppDriver();

    /**
     * Counts song rows that match a raw selection; null counts every song.
     */
    private static int count(String selection) {
        try (Cursor cursor = AppDriver.app().getContentResolver().query(ChordsContract.Song.CONTENT_URI, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void freshInstallShowsSavedArtistAndSongAndOpensThem() throws Exception {
        NewFavoritesActivity activity = driver.launch(NewFavoritesActivity.class, null);
        // Without the downloaded mark, launching favorites starts the catalogue screen.
        assertEquals(ArtistListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.mViewPager, "Yellow Submarine") != null));
        // Seeding saves exactly one song for artist 3214, the Beatles row.
        assertEquals(1, count("song_saved=1 AND artist_id=3214"));

        AppDriver.tapRow(activity, "Beatles");
        // Tapping an artist shows fragment_container over the pager and prefixes the title with
        // Favorites.
        assertEquals(View.VISIBLE, activity.mFragmentContainer.getVisibility());
        assertEquals("Favorites: Beatles", activity.getTitle().toString());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.mFragmentContainer, "Yellow Submarine") != null));

        AppDriver.tapRow(activity, "Yellow Submarine");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("song") instanceof SongFragment);
        // The first Back leaves the song and the second leaves the artist's list; idling then runs
        // the pending fragment pops before the container and title are checked.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.mFragmentContainer.getVisibility());
        assertEquals(activity.getString(R.string.title_activity_favorite_song_list), activity.getTitle().toString());
    }

    @Test
    public void nothingSavedShowsTheEmptyMessage() throws Exception {
        // Marking the default favorites as already saved skips seeding, so the song table stays
        // empty and the pager shows the no-songs message.
        AppSettings.getOrCreateInstance(AppDriver.app()).setDefaultFavoritesSaved(true);
        NewFavoritesActivity activity = driver.launch(NewFavoritesActivity.class, null);
        AppDriver.idleUntil(() -> false);
        assertNotNull(AppDriver.find(activity.mViewPager, activity.getString(R.string.msg_no_songs_saved)));
        assertEquals("the seeding runs once", 0, count(null));
    }

    @Test
    public void fifthLaunchAsksForARatingOnce() throws Exception {
        // launchCnt starts at 4 so that this launch makes it 5, as the check after recreate
        // confirms; that fifth launch is the one that shows the rate dialog.
        AppDriver.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("launchCnt", 4).putBoolean("firstTimeArtistDownloadDone", true).commit();
        // checkActivities makes startActivity fail when no activity resolves the intent, so
        // pressing rate produces the no-market toast.
        shadowOf(AppDriver.app()).checkActivities(true);
        ActivityController<NewFavoritesActivity> controller = Robolectric.buildActivity(NewFavoritesActivity.class).setup();
        assertNull("the catalogue is not asked for once downloaded", shadowOf(controller.get()).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.rate_app), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.error_no_play_market), ShadowToast.getTextOfLatestToast());
        // After one answer the dialog is turned off, so the user is asked only once.
        assertFalse(AppSettings.getInstance().getIsRateMeDialogEnabled());

        // Recreation must not count as a new launch: launchCnt stays at 5.
        controller.recreate();
        assertEquals("a recreated screen is the same launch", 5, AppDriver.app()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("launchCnt", 0));
    }

    @Test
    public void selectedTabSurvivesRotation() throws Exception {
        // Tab 1 is selected before recreate and must be restored from saved state.
        ActivityController<NewFavoritesActivity> controller = Robolectric.buildActivity(NewFavoritesActivity.class).setup();
        controller.get().mViewPager.setCurrentItem(1);
        controller.recreate();
        assertEquals(1, controller.get().mViewPager.getCurrentItem());
    }
}
