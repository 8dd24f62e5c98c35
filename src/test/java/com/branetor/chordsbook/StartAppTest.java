/*
 * Drives a fresh-install launch through AppDriver. It opens the favorites screen and waits for its
 * seeded song, then lets pending work settle and checks that the screen on top is the artist
 * catalogue filled from the server. Screen text and a screenshot path are printed, so a run shows
 * what a user would see.
 */
package com.branetor.chordsbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branetor.chordsbook.activities.ArtistListActivity;
import com.branetor.chordsbook.activities.NewFavoritesActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does on a fresh install, with the chord server's replacement running;
 * it is also the README's start command, printing what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Rule
    public AppDriver driver = new AppDriver();

    @Test
    public void freshInstallShowsSavedSongTabsThenFillsArtistCatalogue() throws Exception {
        Activity favorites = driver.launch(NewFavoritesActivity.class, null);
        // The result of idleUntil is not asserted here; the contains check below fails with the
        // whole screen text as its message if the song never appears.
        AppDriver.idleUntil(() -> AppDriver.screenText(favorites).contains("Yellow Submarine"));
        String favoritesText = AppDriver.screenText(favorites);
        System.out.println("== " + favorites.getClass().getSimpleName() + " ==\n" + favoritesText);
        assertTrue(favoritesText, favoritesText.contains("[Artists] [Songs]") && favoritesText.contains("Beatles"));

        // settle returns the topmost activity. On a fresh install the favorites screen has started
        // the catalogue, so the catalogue is what comes back.
        Activity top = driver.settle();
        assertEquals(ArtistListActivity.class, top.getClass());
        AppDriver.idleUntil(() -> AppDriver.screenText(top).contains("Delta Fox"));
        String catalogueText = AppDriver.screenText(top);
        System.out.println("== " + top.getClass().getSimpleName() + " ==\n" + catalogueText);
        assertTrue(catalogueText, catalogueText.contains("Amber Lane") && catalogueText.contains("Delta Fox"));
        File shot = AppDriver.screenshot(top, "start");
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }
}
