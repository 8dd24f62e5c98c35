/*
 * Robolectric tests that work the chords content provider only through the app's ContentResolver,
 * covering insert conflict modes, artist joins, id-scoped update and delete, and change
 * notification. Each test writes its own artist and song rows with ids no other test uses, and
 * AppDriver.closeProvider is called after every test. A conflict mode is not a separate argument:
 * the song helper adds it to the ContentValues as an extra boolean key named by a ChordsProvider
 * constant.
 */
package com.branetor.chordsbook.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.branetor.chordsbook.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChordsProviderTest {
    /**
     * Taken from AppDriver.app() each time JUnit builds a new instance for a test method.
     */
    private final ContentResolver mResolver = AppDriver.app().getContentResolver();

    @After
    public void tearDown() throws Exception {
        AppDriver.closeProvider();
    }

    private static ContentValues artist(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("artist_id", id);
        values.put("artist_name", name);
        return values;
    }

    /**
     * song_hash is derived from the id, so id 50 gives "h50". A non-null mode is put as a key
     * mapped to true, which is how these tests ask for ignore or replace on insert.
     */
    private static ContentValues song(int id, int artistId, String name, String mode) {
        ContentValues values = new ContentValues();
        values.put("song_id", id);
        values.put("artist_id", artistId);
        values.put("song_name", name);
        values.put("song_hash", "h" + id);
        if (mode != null) {
            values.put(mode, true);
        }
        return values;
    }

    /**
     * Gives the given column of the first row, or null when the query returns no rows;
     * try-with-resources closes the cursor either way.
     */
    private String firstString(Uri uri, String[] projection, int column) {
        try (Cursor cursor = mResolver.query(uri, projection, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        }
    }

    @Test
    public void insertModesAndJoins() {
        mResolver.insert(ChordsContract.Artist.CONTENT_URI, artist(5, "Zeta"));
        // The returned URI must equal the one buildSongUri makes from the same id, here "50".
        Uri songUri = mResolver.insert(ChordsContract.Song.CONTENT_URI, song(50, 5, "First", null));
        assertEquals(ChordsContract.Song.buildSongUri("50"), songUri);
        // A second plain insert with id 50 must reach the caller as an SQLException.
        try {
            mResolver.insert(ChordsContract.Song.CONTENT_URI, song(50, 5, "Plain again", null));
            fail("a plain insert of an existing song must fail");
        } catch (SQLException expected) {
        }
        // With the ignore mode the stored row keeps "First"; these assertions read column 4 of
        // SongQuery.PROJECTION as the song name.
        mResolver.insert(ChordsContract.Song.CONTENT_URI, song(50, 5, "Ignored", ChordsProvider.INSERT_WITH_ON_CONFLICT_IGNORE));
        assertEquals("First", firstString(ChordsContract.Song.buildSongUri("50"), ChordsContract.SongQuery.PROJECTION, 4));
        // With the replace mode the same id now reads back "Replaced".
        mResolver.insert(ChordsContract.Song.CONTENT_URI, song(50, 5, "Replaced", ChordsProvider.INSERT_OR_REPLACE_BOOL));
        assertEquals("Replaced", firstString(ChordsContract.Song.buildSongUri("50"), ChordsContract.SongQuery.PROJECTION, 4));

        // Column 10 of the joined projection is read as the artist name by every assertion below.
        String[] joined = ChordsContract.SongWithArtistQuery.PROJECTION;
        assertEquals("Zeta", firstString(ChordsContract.Song.buildWithArtistUri("50"), joined, 10));
        assertEquals("Zeta", firstString(ChordsContract.Song.buildSongsOfArtistWithArtistUri("5"), joined, 10));
        assertEquals("Replaced", firstString(ChordsContract.Song.buildSongsOfArtistUri("5"), ChordsContract.SongQuery.PROJECTION, 4));

        // a song whose artist row is missing (written past the foreign key) still comes back
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.app().getDatabasePath("chords.db").getPath(), null, 0);
        // This row goes straight into the chords.db file, so the provider takes no part in writing
        // it.
        db.insert("song", null, song(60, 999, "Orphan", null));
        db.close();
        // Both rows must come back, and column 10 must be null for song 60, so the join keeps
        // songs without an artist. No sort order is passed, so the orphan being first depends on
        // the provider's default order.
        try (Cursor cursor = mResolver.query(ChordsContract.Song.buildWithArtistUri(), joined, "song_id IN(?,?)", new String[] {"50", "60"}, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Orphan", cursor.getString(4));
            assertNull(cursor.getString(10));
        }
    }

    @Test
    public void updateAndDeleteById() {
        mResolver.insert(ChordsContract.Artist.CONTENT_URI, artist(7, "Eta"));
        mResolver.insert(ChordsContract.Song.CONTENT_URI, song(70, 7, "Seventy", null));
        mResolver.insert(ChordsContract.Song.CONTENT_URI, song(71, 7, "Seventy-one", null));
        ContentValues saved = new ContentValues();
        saved.put("song_saved", 1);
        // An update through an id URI reports one affected row.
        assertEquals(1, mResolver.update(ChordsContract.Song.buildSongUri("71"), saved, null, null));
        try (Cursor cursor = mResolver.query(ChordsContract.Song.CONTENT_URI, null, "song_saved=1 AND artist_id=7", null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // The extra selection narrows the id URI: song 70 was never saved, so nothing matches and
        // 0 is returned, while the next call without it deletes the row.
        assertEquals(0, mResolver.delete(ChordsContract.Song.buildSongUri("70"), "song_saved=1", null));
        assertEquals(1, mResolver.delete(ChordsContract.Song.buildSongUri("70"), null, null));
        // deleting the artist takes its songs with it
        assertEquals(1, mResolver.delete(ChordsContract.Artist.buildArtistUri("7"), null, null));
        // Song 71 was still present, so an empty result here shows it went with artist 7.
        try (Cursor cursor = mResolver.query(ChordsContract.Song.buildSongsOfArtistUri("7"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void changesNotifyObserversOfTheUriAndBelow() throws Exception {
        final List<Uri> changes = new ArrayList<Uri>();
        // Records the URI of each change delivered on the main looper, in arrival order.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
        // Registered on the songs-of-artist-8-with-artist URI with notifyForDescendants false, yet
        // the test expects to hear of a change to Song.CONTENT_URI. Under Robolectric that
        // delivery comes from DescendantNotifyingShadowContentResolver, which passes a change down
        // to observers registered below the changed URI.
        mResolver.registerContentObserver(ChordsContract.Song.buildSongsOfArtistWithArtistUri("8"), false, observer);
        mResolver.insert(ChordsContract.Artist.CONTENT_URI, artist(8, "Theta"));
        mResolver.insert(ChordsContract.Song.CONTENT_URI, song(80, 8, "Eighty", null));
        assertTrue(AppDriver.idleUntil(() -> changes.contains(ChordsContract.Song.CONTENT_URI)));
        changes.clear();
        ContentValues none = new ContentValues();
        none.put("song_saved", 1);
        // Song 81 was never inserted, so this update matches no row.
        mResolver.update(ChordsContract.Song.buildSongUri("81"), none, null, null);
        // The condition always returns false, so this only lets queued deliveries run before the
        // count is checked.
        AppDriver.idleUntil(() -> false);
        assertEquals("nothing changed, nobody is told", 0, changes.size());
    }
}
