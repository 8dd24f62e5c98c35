/*
 * Checks the left navigation drawer shared by the screens. Picking items 0, 1 and 2 starts the
 * catalogue, new favorites and search screens, except on the screen already showing. The catalogue
 * and search screens check their own items.
 */
package com.branetor.chordsbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.models.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityTest {
    @Rule
    public AppDriver driver = new AppDriver();

    /**
     * Clicks the drawer item at position on the given screen and returns the short class name of
     * the activity it started. Returns null when nothing started, which is the case for the
     * current screen's own item.
     */
    private static String choose(Activity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName();
    }

    @Test
    public void everyScreenMovesBetweenCatalogueFavoritesAndSearch() throws Exception {
        // Marked as downloaded so screens do not start the catalogue on launch; otherwise that
        // would be the first started activity seen by choose.
        AppSettings.getOrCreateInstance(AppDriver.app()).setFirstTimeArtistDownloadDone(true);
        Class<?>[] screens = {ArtistListActivity.class, NewFavoritesActivity.class, SearchActivity.class,
                FavoriteSongListActivity.class, PurchaseActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = driver.launch((Class<Activity>) screen, null);
            // Short class names are relative to the app package, hence the leading dot.
            assertEquals(screen == ArtistListActivity.class ? null : ".activities.ArtistListActivity", choose(activity, 0));
            assertEquals(screen == NewFavoritesActivity.class ? null : ".activities.NewFavoritesActivity", choose(activity, 1));
            assertEquals(screen == SearchActivity.class ? null : ".activities.SearchActivity", choose(activity, 2));
        }
    }

    @Test
    public void screensMarkTheirOwnItem() throws Exception {
        assertEquals(0, ((ListView) driver.launch(ArtistListActivity.class, null).findViewById(R.id.left_drawer)).getCheckedItemPosition());
        assertEquals(2, ((ListView) driver.launch(SearchActivity.class, null).findViewById(R.id.left_drawer)).getCheckedItemPosition());
    }
}
