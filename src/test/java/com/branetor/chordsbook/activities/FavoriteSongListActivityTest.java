/*
 * Covers the saved-songs list screen. With the catalogue marked as downloaded, it shows the saved
 * song with an ad banner, opens the song in a SongFragment and clears the banner on destroy.
 * Without that mark, it starts the catalogue screen at once.
 */
package com.branetor.chordsbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.fragments.SongFragment;
import com.branetor.chordsbook.models.AppSettings;
import com.startad.lib.SADView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSongListActivityTest {
    @Rule
    public AppDriver driver = new AppDriver();

    @Test
    public void listsSavedSongsWithAdBannerAndOpensOne() throws Exception {
        // Marking the first artist download done keeps the screen from starting the catalogue,
        // which the null check below confirms.
        AppSettings.getOrCreateInstance(AppDriver.app()).setFirstTimeArtistDownloadDone(true);
        // Built directly with Robolectric instead of through the driver, so the controller is at
        // hand for the destroy at the end.
        ActivityController<FavoriteSongListActivity> controller = Robolectric.buildActivity(FavoriteSongListActivity.class).setup();
        FavoriteSongListActivity activity = controller.get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(activity.getWindow().getDecorView(), "Yellow Submarine") != null));
        assertTrue(AppDriver.screenText(activity).contains("Beatles"));
        // The banner is the first child of the adView container; non-empty text shows that an ad
        // was filled in.
        SADView banner = (SADView) ((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0);
        assertTrue(banner.getText().length() > 0);

        AppDriver.tapRow(activity, "Yellow Submarine");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("song") instanceof SongFragment);
        assertEquals("Yellow Submarine", activity.getTitle().toString());
        controller.pause().stop().destroy();
        assertEquals("the banner goes with the activity", 0, banner.getText().length());
    }

    @Test
    public void catalogueIsAskedForUntilDownloaded() throws Exception {
        FavoriteSongListActivity activity = driver.launch(FavoriteSongListActivity.class, null);
        assertEquals(ArtistListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
