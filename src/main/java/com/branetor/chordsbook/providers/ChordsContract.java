/*
 * Defines the content-provider contract that the provider and its callers share: one authority, a
 * base URI for each of the artist, song and source tables, their column names, and helpers that
 * build and parse item URIs and filtered URIs. Each table class mixes in its column interface
 * alongside BaseColumns, so it exposes _ID plus its own column names. Each *Query interface pairs
 * a PROJECTION array with int constants that give each column's position in that array. A cursor
 * fetched with that projection can therefore be read by those indexes, so the array and the
 * constants must always change together.
 */
package com.branetor.chordsbook.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChordsContract {

    public static final String AUTHORITY = "com.branetor.chordsbook.chordsprovider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private static final String PATH_ARTIST = "artist";
    private static final String PATH_SONG = "song";
    private static final String PATH_SOURCE = "source";
    private static final String PATH_WITH_ARTIST = "with_artist";

    /**
     * Column names are kept as package-private interface constants so that both the contract
     * classes and ChordsDatabase's CREATE statements use the same strings.
     */
    interface ArtistColumns {
        String ARTIST_ID = "artist_id";
        String ARTIST_NAME = "artist_name";
        String ARTIST_MODIFIED_TIME = "artist_modified_time";
    }

    interface SongColumns {
        String SONG_ID = "song_id";
        String SONG_NAME = "song_name";
        /**
         * Same string as ArtistColumns.ARTIST_ID, so the song table's foreign key and the artist
         * join both match on a column named artist_id.
         */
        String ARTIST_ID = "artist_id";
        /**
         * Holds a 0/1 flag, which is the form SAVED_SELECTION and NOT_SAVED_SELECTION test for.
         */
        String SONG_SAVED = "song_saved";
        String SONG_LANG = "song_lang";
        String SONG_HASH = "song_hash";
        String SONG_MODIFIED_TIME = "song_modified_time";
        String SONG_TEXT = "song_text";
        String SOURCE_ID = "source_id";
        String SONG_SCALE_PORT = "song_scale_port";
        String SONG_SCALE_LAND = "song_scale_land";
    }

    interface SourceColumns {
        String SOURCE_ID = "source_id";
        String SOURCE_NAME = "source_name";
        String SOURCE_LINK = "source_link";
    }

    public static final class Artist implements ArtistColumns, BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_ARTIST);
        public static final String DEFAULT_SORT_ORDER = ARTIST_NAME + " ASC";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.siad.chordsbook.artist";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.siad.chordsbook.artist";

        /**
         * Appends the id as a single path segment, e.g. "7" gives .../artist/7, which getArtistId
         * reads back.
         */
        public static Uri buildArtistUri(String artistId) {
            return CONTENT_URI.buildUpon().appendPath(artistId).build();
        }

        /**
         * Segment 0 is "artist" and segment 1 is the id; a bare CONTENT_URI has only one segment,
         * so get(1) throws IndexOutOfBoundsException.
         */
        static String getArtistId(Uri artistUri) {
            return artistUri.getPathSegments().get(1);
        }
    }

    public interface ArtistQuery {
        String[] PROJECTION = {
            BaseColumns._ID, ArtistColumns.ARTIST_ID, ArtistColumns.ARTIST_NAME, ArtistColumns.ARTIST_MODIFIED_TIME
        };
        /**
         * These indexes must follow the order of PROJECTION above.
         */
        int _ID = 0;
        int ARTIST_ID = 1;
        int ARTIST_NAME = 2;
        int ARTIST_MODIFIED_TIME = 3;
    }

    public static final class Source implements SourceColumns, BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_SOURCE);
        public static final String DEFAULT_SORT_ORDER = SOURCE_NAME + " ASC";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.siad.chordsbook.source";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.siad.chordsbook.source";

        public static Uri buildSourceUri(String sourceId) {
            return CONTENT_URI.buildUpon().appendPath(sourceId).build();
        }

        static String getSourceId(Uri sourceUri) {
            // Same layout as Artist.getArtistId: segment 1 of .../source/{id}.
            return sourceUri.getPathSegments().get(1);
        }
    }

    public interface SourceQuery {
        String[] PROJECTION = {
            BaseColumns._ID, SourceColumns.SOURCE_ID, SourceColumns.SOURCE_NAME, SourceColumns.SOURCE_LINK
        };
        int _ID = 0;
        int SOURCE_ID = 1;
        int SOURCE_NAME = 2;
        int SOURCE_LINK = 3;
    }

    public static final class Song implements SongColumns, BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_SONG);
        /**
         * This is one segment, "song_with_artist", whereas buildWithArtistUri() yields the two
         * segments song/with_artist.
         */
        public static final Uri CONTENT_WITH_ARTIST_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_SONG + "_" + PATH_WITH_ARTIST);
        public static final String DEFAULT_SORT_ORDER = SONG_NAME + " ASC";
        /**
         * Ready-made where clauses for queries that filter on the saved flag.
         */
        public static final String SAVED_SELECTION = SONG_SAVED + "=1";
        public static final String NOT_SAVED_SELECTION = SONG_SAVED + "=0";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.siad.chordsbook.song";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.siad.chordsbook.song";

        public static Uri buildSongUri(String songId) {
            return CONTENT_URI.buildUpon().appendPath(songId).build();
        }

        public static Uri buildWithArtistUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_WITH_ARTIST).build();
        }

        /**
         * Produces song/{songId}/with_artist, which keeps the id at segment 1 so getSongId works
         * on it too.
         */
        public static Uri buildWithArtistUri(String songId) {
            return CONTENT_URI.buildUpon().appendPath(songId).appendPath(PATH_WITH_ARTIST).build();
        }

        /**
         * Produces song/artist/{artistId}, which puts the id at segment 2, where getArtistId below
         * reads it.
         */
        public static Uri buildSongsOfArtistUri(String artistId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_ARTIST).appendPath(artistId).build();
        }

        public static Uri buildSongsOfArtistWithArtistUri(String artistId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_ARTIST).appendPath(artistId).appendPath(PATH_WITH_ARTIST).build();
        }

        /**
         * Segment 1 is the id for buildSongUri and buildWithArtistUri(String); on a
         * songs-of-artist URI it would be the literal "artist".
         */
        static String getSongId(Uri songUri) {
            return songUri.getPathSegments().get(1);
        }

        /**
         * Works for both buildSongsOfArtistUri and buildSongsOfArtistWithArtistUri, since each
         * puts artistId at segment 2.
         */
        static String getArtistId(Uri songsOfArtistUri) {
            return songsOfArtistUri.getPathSegments().get(2);
        }
    }

    public interface SongQuery {
        String[] PROJECTION = {
            BaseColumns._ID, SongColumns.SONG_ID, SongColumns.SOURCE_ID, SongColumns.ARTIST_ID, SongColumns.SONG_NAME, SongColumns.SONG_TEXT, SongColumns.SONG_LANG, SongColumns.SONG_HASH, SongColumns.SONG_SAVED, SongColumns.SONG_MODIFIED_TIME, SongColumns.SONG_SCALE_PORT, SongColumns.SONG_SCALE_LAND
        };
        int _ID = 0;
        int SONG_ID = 1;
        int SOURCE_ID = 2;
        int ARTIST_ID = 3;
        int SONG_NAME = 4;
        int SONG_TEXT = 5;
        int SONG_LANG = 6;
        int SONG_HASH = 7;
        int SONG_SAVED = 8;
        int SONG_MODIFIED_TIME = 9;
        int SONG_SCALE_PORT = 10;
        int SONG_SCALE_LAND = 11;
    }

    public interface SongWithArtistQuery {
        /**
         * Positions 0 to 9 match SongQuery, but 10 and 11 hold the artist's name and modified time
         * instead of the scale columns. These columns exist only when the query runs against
         * Tables.SONG_LEFT_JOIN_ARTIST, so read these indexes with this projection, not
         * SongQuery's.
         */
        String[] PROJECTION = {
            BaseColumns._ID, SongColumns.SONG_ID, SongColumns.SOURCE_ID, SongColumns.ARTIST_ID, SongColumns.SONG_NAME, SongColumns.SONG_TEXT, SongColumns.SONG_LANG, SongColumns.SONG_HASH, SongColumns.SONG_SAVED, SongColumns.SONG_MODIFIED_TIME, ArtistColumns.ARTIST_NAME, ArtistColumns.ARTIST_MODIFIED_TIME
        };
        int _ID = 0;
        int SONG_ID = 1;
        int SOURCE_ID = 2;
        int ARTIST_ID = 3;
        int SONG_NAME = 4;
        int SONG_TEXT = 5;
        int SONG_LANG = 6;
        int SONG_HASH = 7;
        int SONG_SAVED = 8;
        int SONG_MODIFIED_TIME = 9;
        int ARTIST_NAME = 10;
        int ARTIST_MODIFIED_TIME = 11;
    }
}
