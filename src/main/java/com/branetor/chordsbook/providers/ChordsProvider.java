/*
 * Exposes the artist, song and source tables of ChordsDatabase through content URIs. A static
 * UriMatcher turns each URI into an integer code, and query, insert, delete and update switch on
 * that code to pick a table, a join and an id filter, which they hand to a SelectionBuilder
 * together with the caller's selection. Single-row URIs add an id clause such as song_id=? taken
 * from the URI. Writes notify observers of the URI they were given, and query registers its cursor
 * on that same URI, so observers of it see changes. onCreate must run before any other call, since
 * it creates the database helper they all use.
 */
package com.branetor.chordsbook.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.branetor.chordsbook.providers.ChordsDatabase.Tables;
import com.branetor.chordsbook.utils.SelectionBuilder;

import java.util.Arrays;

public class ChordsProvider extends ContentProvider {
    // Uri Matcher to assign ids to URI for uniform database access
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Created in onCreate and used by every CRUD method to get the readable or writable database;
     * it is null until onCreate has run.
     */
    private ChordsDatabase mOpenHelper;

    public static final String TAG = ChordsProvider.class.getSimpleName();

    /** Parameter used by insert method, allow to put or replace or ignore existing record */
    public static final String INSERT_OR_REPLACE_BOOL = "insertWithReplaceBool";
    /**
     * Also a flag key in insert values; it is read only when INSERT_OR_REPLACE_BOOL is absent, so
     * the replace flag wins if both are set.
     */
    public static final String INSERT_WITH_ON_CONFLICT_IGNORE = "insertWithOnConflictIgnoreBool";

    //Support base paths by id determination
    private static final int ARTISTS = 100;
    private static final int ARTISTS_ID = 101;

    private static final int SONGS = 200;
    private static final int SONGS_WITH_ARTIST = 201;
    private static final int SONGS_ID = 202;
    private static final int SONGS_ID_WITH_ARTIST = 203;
    /**
     * SONGS_ARTIST_ID selects the songs of one artist, not an artist row; the _WITH_ARTIST
     * variants read from the song-artist join instead of the song table.
     */
    private static final int SONGS_ARTIST_ID = 204;
    private static final int SONGS_ARTIST_ID_WITH_ARTIST = 205;

    private static final int SOURCES = 300;
    private static final int SOURCES_ID = 301;

    private static UriMatcher buildUriMatcher() {

        // NO_MATCH is the root code, so a URI that fits none of the patterns below matches to
        // NO_MATCH.
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = ChordsContract.AUTHORITY;

        matcher.addURI(authority, "artist", ARTISTS);
        matcher.addURI(authority, "artist/#", ARTISTS_ID);

        matcher.addURI(authority, "song", SONGS);
        matcher.addURI(authority, "song/with_artist", SONGS_WITH_ARTIST);
        // The # wildcard matches digits only, so song/with_artist never matches song/#; for
        // example song/42 gives SONGS_ID and song/42/with_artist gives SONGS_ID_WITH_ARTIST.
        matcher.addURI(authority, "song/#", SONGS_ID);
        matcher.addURI(authority, "song/#/with_artist", SONGS_ID_WITH_ARTIST);
        // The literal segment artist is not numeric, so song/artist/7 cannot match song/# and
        // lands on SONGS_ARTIST_ID.
        matcher.addURI(authority, "song/artist/#", SONGS_ARTIST_ID);
        matcher.addURI(authority, "song/artist/#/with_artist", SONGS_ARTIST_ID_WITH_ARTIST);

        matcher.addURI(authority, "source", SOURCES);
        matcher.addURI(authority, "source/#", SOURCES_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new ChordsDatabase(getContext());
        // Returning true reports a successful start; the database file is only opened later, by
        // the get...Database calls in each method.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        // Only the six plain list and single-row codes have a MIME type; the song join and
        // song-by-artist codes fall to the default branch and throw UnsupportedOperationException.
        switch (match) {
            case ARTISTS:
                return ChordsContract.Artist.CONTENT_TYPE;
            case ARTISTS_ID:
                return ChordsContract.Artist.CONTENT_ITEM_TYPE;
            case SONGS:
                return ChordsContract.Song.CONTENT_TYPE;
            case SONGS_ID:
                return ChordsContract.Song.CONTENT_ITEM_TYPE;
            case SOURCES:
                return ChordsContract.Source.CONTENT_TYPE;
            case SOURCES_ID:
                return ChordsContract.Source.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection goes through Arrays.toString, so a null projection logs as null instead of
        // throwing.
        Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SelectionBuilder builder = new SelectionBuilder();
        int match = sUriMatcher.match(uri);
        switch (match) {
            case ARTISTS:
            {
                builder.table(Tables.ARTIST);
                // List queries fall back to the contract's default order when the caller passes
                // null or an empty string; single-row queries keep whatever the caller gave,
                // possibly null.
                if(TextUtils.isEmpty(sortOrder)){
                    sortOrder = ChordsContract.Artist.DEFAULT_SORT_ORDER;
                }
                break;
            }
            case ARTISTS_ID:
            {
                final String artistId = ChordsContract.Artist.getArtistId(uri);
                builder.table(Tables.ARTIST)
                        .where("artist_id=?", artistId);
                break;
            }
            case SONGS:
            {
                builder.table(Tables.SONG);
                if(TextUtils.isEmpty(sortOrder)){
                    sortOrder = ChordsContract.Song.DEFAULT_SORT_ORDER;
                }
                break;
            }
            case SONGS_WITH_ARTIST:
            {
                // artist_id keys both the song and the artist table, so it and _id are mapped to
                // the song table to keep them unambiguous inside the join.
                builder.table(Tables.SONG_LEFT_JOIN_ARTIST).
                mapToTable("_id", Tables.SONG).
                mapToTable("artist_id", Tables.SONG);
                if(TextUtils.isEmpty(sortOrder)){
                    sortOrder = ChordsContract.Song.DEFAULT_SORT_ORDER;
                }
                break;
            }
            case SONGS_ID:
            {
                final String songId = ChordsContract.Song.getSongId(uri);
                builder.table(Tables.SONG).
                        where("song_id=?", songId);
                break;
            }
            case SONGS_ID_WITH_ARTIST:
            {
                final String songId = ChordsContract.Song.getSongId(uri);
                // Unlike SONGS_WITH_ARTIST, this case also maps artist_name to the artist table
                // and sets no default sort, since it targets one song.
                builder.table(Tables.SONG_LEFT_JOIN_ARTIST).
                mapToTable("_id", Tables.SONG).
                mapToTable("artist_id", Tables.SONG).
                mapToTable("artist_name", Tables.ARTIST).
                        where("song_id=?", songId);
                break;
            }
            case SONGS_ARTIST_ID:
            {
                final String artistId = ChordsContract.Song.getArtistId(uri);
                builder.table(Tables.SONG).
                        where("song.artist_id=?", artistId);
                if(TextUtils.isEmpty(sortOrder)){
                    sortOrder = ChordsContract.Song.DEFAULT_SORT_ORDER;
                }
                break;
            }
            case SONGS_ARTIST_ID_WITH_ARTIST:
            {
                final String artistId = ChordsContract.Song.getArtistId(uri);
                builder.table(Tables.SONG_LEFT_JOIN_ARTIST).
                mapToTable("_id", Tables.SONG).
                mapToTable("artist_id", Tables.SONG).
                        mapToTable("artist_name", Tables.ARTIST).
                        where("song.artist_id=?", artistId);
                if(TextUtils.isEmpty(sortOrder)){
                    sortOrder = ChordsContract.Song.DEFAULT_SORT_ORDER;
                }
                break;
            }
            case SOURCES:
            {
                builder.table(Tables.SOURCE);
                if(TextUtils.isEmpty(sortOrder)){
                    sortOrder = ChordsContract.Source.DEFAULT_SORT_ORDER;
                }
                break;
            }
            case SOURCES_ID:
            {
                final String sourceId = ChordsContract.Source.getSourceId(uri);
                builder.table(Tables.SOURCE).
                        where("source_id=?", sourceId);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // The caller's selection and arguments are given to the builder after any id clause set
        // above, and the query uses the sort order resolved in the switch.
        final Cursor cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        // Registers the cursor on the requested URI so that a notifyChange on it from insert,
        // update or delete tells the cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean insertWithReplaceMode = false;
        boolean insertWithOnConflictIgnoreMode = false;
        // The flag keys are not columns, so the chosen flag is read, then removed from a copy of
        // values before the insert; the copy keeps the caller's ContentValues unchanged. The
        // replace flag is checked first, and the ignore flag only when it is absent.
        if(values.containsKey(INSERT_OR_REPLACE_BOOL)){
            insertWithReplaceMode = values.getAsBoolean(INSERT_OR_REPLACE_BOOL);
            values = new ContentValues(values);
            //remove the mode flag, it is not a column
            values.remove(INSERT_OR_REPLACE_BOOL);
        } else {
            if(values.containsKey(INSERT_WITH_ON_CONFLICT_IGNORE)){
                insertWithOnConflictIgnoreMode = values.getAsBoolean(INSERT_WITH_ON_CONFLICT_IGNORE);
                values = new ContentValues(values);
                values.remove(INSERT_WITH_ON_CONFLICT_IGNORE);
            }
        }

        Uri returnedUri;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            // Only list URIs accept inserts; a single-row URI such as artist/5 reaches the default
            // branch and throws.
            case ARTISTS: {
                // Three modes: CONFLICT_REPLACE overwrites a row that breaks a constraint,
                // CONFLICT_IGNORE keeps the existing row and drops the new one, and insertOrThrow
                // throws SQLException on any conflict.
                if(insertWithReplaceMode) {
                    db.insertWithOnConflict(Tables.ARTIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    if(insertWithOnConflictIgnoreMode) {
                        db.insertWithOnConflict(Tables.ARTIST, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.insertOrThrow(Tables.ARTIST, null, values);
                    }
                }
                // The change is announced even when CONFLICT_IGNORE dropped the row, because the
                // result of insertWithOnConflict is not checked.
                notifyChange(uri, false);
                // The returned URI is built from the artist_id in values, not from the rowid the
                // insert returns, so it depends on the caller supplying that column.
                returnedUri = ChordsContract.Artist.buildArtistUri(values
                        .getAsString("artist_id"));
                break;
            }
            case SONGS: {
                if(insertWithReplaceMode) {
                    db.insertWithOnConflict(Tables.SONG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    if(insertWithOnConflictIgnoreMode) {
                        db.insertWithOnConflict(Tables.SONG, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.insertOrThrow(Tables.SONG, null, values);
                    }
                }
                notifyChange(uri, false);
                returnedUri = ChordsContract.Song.buildSongUri(values
                        .getAsString("song_id"));
                break;
            }
            case SOURCES: {
                if(insertWithReplaceMode) {
                    db.insertWithOnConflict(Tables.SOURCE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    if(insertWithOnConflictIgnoreMode) {
                        db.insertWithOnConflict(Tables.SOURCE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        db.insertOrThrow(Tables.SOURCE, null, values);
                    }
                }
                notifyChange(uri, false);
                returnedUri = ChordsContract.Source.buildSourceUri(values
                        .getAsString("source_id"));
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return returnedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v(TAG, "delete(uri=" + uri + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SelectionBuilder builder = new SelectionBuilder();
        int match = sUriMatcher.match(uri);
        // Each matched case assigns the builder's count and unknown URIs throw, so this stays 0
        // only when no row matched.
        int retDelCount = 0;
        switch (match){
            case ARTISTS:
            {
                builder.table(Tables.ARTIST);
                retDelCount = builder
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            }
            case ARTISTS_ID:
            {
                builder.table(Tables.ARTIST);
                // The id clause from the URI is added first and the caller's selection after it,
                // so a delete on artist/5 is always limited by that id.
                retDelCount = builder
                        .where("artist_id=?", ChordsContract.Artist.getArtistId(uri))
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            }
            case SONGS:
            {
                builder.table(Tables.SONG);
                retDelCount = builder
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            }
            case SONGS_ID:
            {
                builder.table(Tables.SONG);
                retDelCount = builder
                        .where("song_id=?", ChordsContract.Song.getSongId(uri))
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            }
            case SOURCES:
            {
                builder.table(Tables.SOURCE);
                retDelCount = builder
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            }
            case SOURCES_ID:
            {
                builder.table(Tables.SOURCE);
                retDelCount = builder
                        .where("source_id=?", ChordsContract.Source.getSourceId(uri))
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are notified only when at least one row was removed, so a delete that matches
        // nothing does not make watching cursors requery.
        if(retDelCount > 0){
            notifyChange(uri, false);
        }
        return retDelCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.v(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SelectionBuilder builder = new SelectionBuilder();
        int match = sUriMatcher.match(uri);
        int retUpdCount = 0;
        switch (match){
            case ARTISTS:
            {
                builder.table(Tables.ARTIST);
                retUpdCount = builder
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            }
            case ARTISTS_ID:
            {
                builder.table(Tables.ARTIST);
                // As in delete, a single-row URI adds its id clause before the caller's selection;
                // values are written as given, with no flag keys stripped.
                retUpdCount = builder
                        .where("artist_id=?", ChordsContract.Artist.getArtistId(uri))
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            }
            case SONGS:
            {
                builder.table(Tables.SONG);
                retUpdCount = builder
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            }
            case SONGS_ID:
            {
                builder.table(Tables.SONG);
                retUpdCount = builder
                        .where("song_id=?", ChordsContract.Song.getSongId(uri))
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            }
            case SOURCES:
            {
                builder.table(Tables.SOURCE);
                retUpdCount = builder
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            }
            case SOURCES_ID:
            {
                builder.table(Tables.SOURCE);
                retUpdCount = builder
                        .where("source_id=?", ChordsContract.Source.getSourceId(uri))
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Like delete, this notifies only on a non-zero count.
        if(retUpdCount > 0){
            notifyChange(uri, false);
        }
        return retUpdCount;
    }

    /**
     * Notifies any registered Content Observers of a change to the Uri or application ContentProvider
     * uri.
     * @param uri the changed uri
     * @param syncToNetwork boolean value to determine syncing notified changes to a network.
     */
    private void notifyChange(Uri uri, boolean syncToNetwork){
        Context context = getContext();
        // Passing null as the observer means no registered observer is skipped; every caller in
        // this class passes false for syncToNetwork.
        context.getContentResolver().notifyChange(uri, null, syncToNetwork);
    }
}
