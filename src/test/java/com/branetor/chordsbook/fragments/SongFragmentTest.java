/*
 * Opens songs through the catalogue by tapping an artist and then a song, and checks SongFragment.
 * It covers chord markup and colours in the WebView HTML, the flip between the song and its info
 * side, a download pending over rotation, and the autoscroll play and speed controls. It also
 * covers the menu for saving, keeping the screen on, locking rotation and reporting by mail, and
 * the saved-songs limit that offers a purchase. mActivity holds the screen the helpers launched,
 * and tests read it after they return.
 */
package com.branetor.chordsbook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.activities.ArtistListActivity;
import com.branetor.chordsbook.activities.PurchaseActivity;
import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.providers.ChordsContract;

import java.net.URLDecoder;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongFragmentTest {
    @Rule
    public AppDriver driver = new AppDriver();

    /**
     * Set by tapSong and replaced after recreate, since the old activity is destroyed.
     */
    private ArtistListActivity mActivity;

    /** Taps the artist and then the song, leaving the song's download (if any) pending. */
    private void tapSong(String artist, String song) throws Exception {
        mActivity = driver.launch(ArtistListActivity.class, null);
        driver.settle();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(mActivity.getWindow().getDecorView(), artist) != null));
        AppDriver.tapRow(mActivity, artist);
        driver.settle();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.find(mActivity.getWindow().getDecorView(), song) != null));
        AppDriver.tapRow(mActivity, song);
    }

    /**
     * Settles the song download, then waits until the WebView has been given HTML, so callers can
     * read it at once.
     */
    private SongFragment openSong(String artist, String song) throws Exception {
        tapSong(artist, song);
        driver.settle();
        SongFragment fragment = (SongFragment) mActivity.getSupportFragmentManager().findFragmentByTag("song");
        assertTrue(AppDriver.idleUntil(() -> shadowOf(fragment.mWebView).getLastLoadData() != null));
        return fragment;
    }

    /**
     * Returns the last HTML handed to the WebView, URL-decoded as UTF-8.
     */
    private static String html(SongFragment fragment) throws Exception {
        return URLDecoder.decode(shadowOf(fragment.mWebView).getLastLoadData().data, "UTF-8");
    }

    /**
     * Reads an integer song column through the provider; the result of moveToFirst is not checked,
     * so the row must exist.
     */
    private static int songInt(int songId, String column) {
        try (Cursor cursor = AppDriver.app().getContentResolver().query(ChordsContract.Song.buildSongUri("" + songId), new String[] {column}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Clicks a flip button and advances the main looper for 1000 ms in 20 steps of 50 ms. A screen
     * bitmap is taken at each step, so the views are drawn while the animation advances to its
     * end.
     */
    private void flip(SongFragment fragment, View button) {
        button.performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppDriver.screenshotBitmap(mActivity);
        }
    }

    @Test
    public void savedSongShowsMarkedChordsAndFlipsToInfo() throws Exception {
        SongFragment fragment = openSong("Beatles", "Yellow Submarine");
        String html = html(fragment);
        // Chords are wrapped in span elements of class chord, and the page style colours that
        // class.
        assertTrue(html.contains("<span class=\"chord\">D7</span>"));
        assertTrue(html.contains("<span class=\"chord\">Em</span>"));
        assertTrue(html.contains("In the town where I was born"));
        assertTrue(html.contains(".chord {color: #e06666;}"));
        assertEquals("Yellow Submarine", mActivity.getTitle().toString());

        flip(fragment, mActivity.findViewById(R.id.flipInfo));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.songViewBack).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.songViewFront).getVisibility());
        driver.settle();
        assertEquals("Yellow Submarine\nBeatles\nChord Library\nSong\nYellow Submarine\n", AppDriver.screenText(mActivity));

        // On the info side the fragment consumes Back and returns true; once flipped back to the
        // song it returns false, so the activity handles Back.
        assertTrue("Back flips to the song first", fragment.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        flip(fragment, mActivity.findViewById(R.id.flipSong));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.songViewFront).getVisibility());
        assertFalse(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        // The WebView scale is multiplied by 100 and rounded down into song_scale_port for the
        // saved song; a scale of 1.5 is stored as 150.
        assertEquals("the zoom is kept for the saved song", (int) Math.floor(fragment.mWebView.getScale() * 100), songInt(12843, "song_scale_port"));
    }

    /**
     * Taps the song but recreates before settling. The download started for the old activity must
     * reach the SongFragment restored by tag in the new one and hide its progress layout.
     */
    @Test
    public void songDownloadPendingOverARotationIsShown() throws Exception {
        tapSong("Beatles", "Morning Train");
        mActivity = (ArtistListActivity) driver.recreate();
        driver.settle();
        SongFragment fragment = (SongFragment) mActivity.getSupportFragmentManager().findFragmentByTag("song");
        assertTrue(AppDriver.idleUntil(() -> shadowOf(fragment.mWebView).getLastLoadData() != null));
        assertTrue(html(fragment).contains("Morning train is rolling east"));
        assertEquals(View.GONE, fragment.mProgressLayout.getVisibility());
    }

    @Test
    public void unsavedSongIsDownloadedAndScrolls() throws Exception {
        SongFragment fragment = openSong("Beatles", "Morning Train");
        assertTrue(html(fragment).contains("Morning train is rolling east"));

        // Each click toggles autoscroll, and the drawable switches between pause and play; the
        // idle waits for the switch back to play.
        ImageButton play = (ImageButton) mActivity.findViewById(R.id.playPauseButton);
        play.performClick();
        assertEquals(R.drawable.ic_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        AppDriver.idleUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_play);
        assertEquals(R.drawable.ic_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        TextView speed = (TextView) mActivity.findViewById(R.id.scrollSpeed);
        // Twelve presses in each direction overshoot the range, showing that the speed is clamped
        // at 10x and at 1x.
        for (int i = 0; i < 12; i++) {
            mActivity.findViewById(R.id.increaseScrollSpeed).performClick();
        }
        assertEquals("10x", speed.getText().toString());
        for (int i = 0; i < 12; i++) {
            mActivity.findViewById(R.id.decreaseScrollSpeed).performClick();
        }
        assertEquals("1x", speed.getText().toString());
        // The speed label is visible right after a change and hidden once 2 seconds of looper time
        // have passed.
        assertEquals(View.VISIBLE, speed.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, speed.getVisibility());
    }

    /**
     * Each menu action is toggled twice to show it turns on and off. Saving flips song_saved for
     * 20001 with a toast, keep-on sets the window flag, and rotation locks to portrait and then
     * back to unspecified. Report starts a SENDTO mail whose subject names the artist and the
     * song.
     */
    @Test
    public void menuSavesUnsavesKeepsScreenOnLocksRotationAndReports() throws Exception {
        SongFragment fragment = openSong("Beatles", "Morning Train");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_song_to_collection));
        assertEquals(1, songInt(20001, "song_saved"));
        assertEquals(mActivity.getString(R.string.action_msg_add_song_to_collection), ShadowToast.getTextOfLatestToast());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_song_to_collection));
        assertEquals(0, songInt(20001, "song_saved"));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_screen_keep_on));
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_screen_keep_on));
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_screen_rotation));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_screen_rotation));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mActivity.getRequestedOrientation());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_report_issue));
        Intent mail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Chords Book issue: Beatles - Morning Train", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With the artist row deleted, the subject keeps its shape with an empty artist, hence two
        // spaces before the dash.
        AppDriver.app().getContentResolver().delete(ChordsContract.Artist.CONTENT_URI, "artist_id=?", new String[] {"3214"});
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_report_issue));
        assertEquals("the artist row is gone", "Chords Book issue:  - Morning Train",
                shadowOf(mActivity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Lowers the limit to 1 while a saved song already exists, so saving another is refused: the
     * flag stays 0 and a dialog offers to open the purchase screen.
     */
    @Test
    public void savedSongsLimitOffersThePurchase() throws Exception {
        SongFragment fragment = openSong("Beatles", "Morning Train");
        AppSettings.getInstance().setMaxFavoriteSongsConstraint(1);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_song_to_collection));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, songInt(20001, "song_saved"));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.reached_max_favorites), shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
