/*
 * Robolectric tests that build requests with ChordServerRequestFactory, run them through
 * RestRequestManager against the server owned by the AppDriver rule, and check what reaches a
 * RequestManager.RequestListener. The listener writes each callback as text into mEvents and keeps
 * the last successful result bundle in mResult. The run helper clears the log, executes, waits
 * with driver.settle, requires exactly one callback, then reads one column from every row of a
 * named ContentValues list in mResult. The assertions after a run read mResult directly, so they
 * see the answer to that run.
 */
package com.branetor.chordsbook.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.models.RestRequestManager;
import com.branetor.chordsbook.providers.ChordsContract;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChordServiceTest {
    @Rule
    public AppDriver driver = new AppDriver();
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Only onRequestFinished sets this, so after an error callback it still holds an earlier
     * bundle.
     */
    private Bundle mResult;

    private final RequestManager.RequestListener mListener = new RequestManager.RequestListener() {
        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            mEvents.add("finished");
            mResult = resultData;
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            mEvents.add("connection error " + statusCode);
        }

        @Override
        public void onRequestDataError(Request request) {
            mEvents.add("data error");
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            mEvents.add("custom error");
        }
    };

    /**
     * Values are read with getAsString, so numeric ids come back as text, such as "20002".
     */
    private List<String> run(Request request, String column, String list) throws Exception {
        mEvents.clear();
        RestRequestManager.from(AppDriver.app()).execute(request, mListener);
        driver.settle();
        assertEquals(1, mEvents.size());
        List<String> values = new ArrayList<String>();
        for (ContentValues row : mResult.<ContentValues>getParcelableArrayList(list)) {
            values.add(row.getAsString(column));
        }
        return values;
    }

    @Test
    public void eachRequestIsAnsweredFromTheServersData() throws Exception {
        // With no paging set, getArtists returns all six artists.
        assertEquals(6, run(ChordServerRequestFactory.getArtists(), "artist_name", "artistList").size());
        // Matching ignores case: "AMBER" finds "Amber Lane".
        assertEquals(List.of("Amber Lane"), run(ChordServerRequestFactory.getArtistByNameContains("AMBER"), "artist_name", "artistList"));
        // The two songs come back in this exact order.
        assertEquals(List.of("Yellow Submarine", "Morning Train"), run(ChordServerRequestFactory.getSongsByArtistId(3214), "song_name", "songList"));
        // The song list of a by-artist request carries no song_text.
        assertNull("lists leave the text out", mResult.<ContentValues>getParcelableArrayList("songList").get(0).get("song_text"));
        // The same request also returns the artists of the listed songs, here only one.
        assertEquals(List.of("Beatles"), run(ChordServerRequestFactory.getSongsByArtistId(3214), "artist_name", "artistList"));
        assertEquals(List.of("20002", "20003"), run(ChordServerRequestFactory.getSongsByIds(new int[] {20002, 20003}), "song_id", "songList"));
        // Unlike the other song lists, a request by ids keeps song_text, and it is not empty.
        assertFalse(mResult.<ContentValues>getParcelableArrayList("songList").get(0).getAsString("song_text").isEmpty());
        assertEquals(List.of("Northern Sky"), run(ChordServerRequestFactory.getSongsByNameContains("sky"), "song_name", "songList"));
        // The text-or-name search finds this song through its text.
        assertEquals(List.of("Fox Trail"), run(ChordServerRequestFactory.getSongsByNameAndTextContains("quiet foxes"), "song_name", "songList"));

        Request page = ChordServerRequestFactory.getArtists();
        // Two rows per page, page 2, gives the third and fourth artists: "Amber Lane" and "Cedar
        // Road".
        ChordServerRequestFactory.setRowsCountAndPageNumber(page, 2, 2);
        assertEquals(List.of("Amber Lane", "Cedar Road"), run(page, "artist_name", "artistList"));
        Request defaults = ChordServerRequestFactory.getArtists();
        // A count and page of zero leave the request equal, by Request.equals, to a fresh
        // getArtists, so zero counts as not set.
        ChordServerRequestFactory.setRowsCountAndPageNumber(defaults, 0, 0);
        assertEquals(ChordServerRequestFactory.getArtists(), defaults);
    }

    @Test
    public void sourcesAreStoredWithoutListener() throws Exception {
        // No listener is given, so the result can only be seen in the provider. Running getSources
        // twice and still finding exactly one row for source 2 shows a repeat run does not add a
        // second copy.
        RestRequestManager.from(AppDriver.app()).execute(ChordServerRequestFactory.getSources(), null);
        driver.settle();
        RestRequestManager.from(AppDriver.app()).execute(ChordServerRequestFactory.getSources(), null);
        driver.settle();
        try (Cursor cursor = AppDriver.app().getContentResolver().query(ChordsContract.Source.buildSourceUri("2"), ChordsContract.SourceQuery.PROJECTION, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Chord Library", cursor.getString(ChordsContract.SourceQuery.SOURCE_NAME));
        }
    }

    @Test
    public void errorsReachTheListeners() throws Exception {
        mEvents.clear();
        RestRequestManager manager = RestRequestManager.from(AppDriver.app());
        manager.execute(new Request(99), mListener);
        driver.settle();
        driver.server.stop();
        manager.execute(ChordServerRequestFactory.getArtists(), mListener);
        driver.settle();
        // The unknown request type 99 gives a data error, and once driver.server is stopped the
        // next request gives a connection error with status -1.
        assertEquals(List.of("data error", "connection error -1"), mEvents);
    }
}
