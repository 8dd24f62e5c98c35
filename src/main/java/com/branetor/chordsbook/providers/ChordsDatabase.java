/*
 * Creates and versions the SQLite file chords.db that the chords provider reads and writes,
 * through SQLiteOpenHelper. On a fresh file the helper calls onCreate, which runs the CREATE
 * statement of the artist, song and source tables. When the stored version is below
 * DATABASE_VERSION it calls onUpgrade, which passes both versions to each table helper in turn.
 * onOpen turns on foreign-key enforcement for writable connections so that the song table's
 * cascade to artist takes effect. Every table and column name comes from ChordsContract, so the
 * schema here must stay in step with the projections there.
 */
package com.branetor.chordsbook.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.branetor.chordsbook.models.ArtistDesc;

public class ChordsDatabase extends SQLiteOpenHelper {

    public static final String TAG = ChordsDatabase.class.getSimpleName();

    /**
     * SONG_LEFT_JOIN_ARTIST is a whole FROM clause: it keeps songs that have no matching artist
     * row, and their artist columns come back null.
     */
    interface Tables {
        String ARTIST = "artist";
        String SONG = "song";
        String SOURCE = "source";
        String SONG_LEFT_JOIN_ARTIST = "song LEFT JOIN artist ON song.artist_id=artist.artist_id";
    }

    private static final String DATABASE_NAME = "chords.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 2;
    private Context mContext;

    public ChordsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ArtistTable.onCreate(db);
        SongTable.onCreate(db);
        SourceTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table helper receives both version numbers; of the three, only SongTable alters
        // its schema.
        ArtistTable.onUpgrade(db, oldVersion, newVersion);
        SongTable.onUpgrade(db, oldVersion, newVersion);
        SourceTable.onUpgrade(db, oldVersion, newVersion);
    }

    private static class ArtistTable {
        /**
         * artist_id is a separate external id alongside the autoincrement _id. Its UNIQUE
         * constraint lets the song table's foreign key reference it. The modified time defaults to
         * the insert time in SQLite's UTC text form.
         */
        private static final String DATABASE_CREATE = "CREATE TABLE " + Tables.ARTIST + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ChordsContract.ArtistColumns.ARTIST_ID + " INTEGER UNIQUE NOT NULL, "
                + ChordsContract.ArtistColumns.ARTIST_NAME + " TEXT NOT NULL,"
                + ChordsContract.ArtistColumns.ARTIST_MODIFIED_TIME + " DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP"
                + ");";

        public static final String TAG = ArtistDesc.class.getSimpleName();

        public static void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs a warning; the artist table and its rows are left as they are.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }

    private static class SongTable {
        /**
         * Unset columns fall back to defaults: source_id 0, song_lang 'unknown', the saved flag 0
         * and both scale values 0. When foreign keys are on, deleting an artist deletes its songs,
         * and changing an artist_id rewrites the matching song rows.
         */
        private static final String DATABASE_CREATE = "CREATE TABLE " + Tables.SONG + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ChordsContract.SongColumns.SONG_ID + " INTEGER UNIQUE NOT NULL,"
                + ChordsContract.SongColumns.SOURCE_ID + " INTEGER NOT NULL DEFAULT 0,"
                + ChordsContract.SongColumns.ARTIST_ID + " INTEGER NOT NULL,"
                + ChordsContract.SongColumns.SONG_NAME + " TEXT NOT NULL,"
                + ChordsContract.SongColumns.SONG_TEXT + " TEXT DEFAULT NULL,"
                + ChordsContract.SongColumns.SONG_LANG + " CHAR(8) NOT NULL DEFAULT 'unknown',"
                + ChordsContract.SongColumns.SONG_HASH + " CHAR(32) NOT NULL,"
                + ChordsContract.SongColumns.SONG_SAVED + " INTEGER NOT NULL DEFAULT 0,"
                + ChordsContract.SongColumns.SONG_MODIFIED_TIME + " DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                + ChordsContract.SongColumns.SONG_SCALE_PORT + " INTEGER DEFAULT 0,"
                + ChordsContract.SongColumns.SONG_SCALE_LAND + " INTEGER DEFAULT 0,"
                + "FOREIGN KEY(" + ChordsContract.SongColumns.ARTIST_ID + ")"
                + " REFERENCES " + Tables.ARTIST + "(" + ChordsContract.ArtistColumns.ARTIST_ID + ")"
                + " ON DELETE CASCADE ON UPDATE CASCADE"
                + ");";

        public static final String TAG = SongTable.class.getSimpleName();

        public static void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

            // Adds the two scale columns with the same definition as in DATABASE_CREATE, so an
            // upgraded table matches a freshly created one. Existing rows read 0 in both columns.
            db.execSQL("ALTER TABLE " + Tables.SONG + " ADD COLUMN "
                    + ChordsContract.SongColumns.SONG_SCALE_PORT + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + Tables.SONG + " ADD COLUMN "
                    + ChordsContract.SongColumns.SONG_SCALE_LAND + " INTEGER DEFAULT 0");
        }
    }

    private static class SourceTable {
        /**
         * source_id carries no UNIQUE constraint and defaults to 0, the same default as the song
         * table's source_id.
         */
        private static final String DATABASE_CREATE = "CREATE TABLE " + Tables.SOURCE + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ChordsContract.SourceColumns.SOURCE_ID + " INTEGER NOT NULL DEFAULT 0,"
                + ChordsContract.SourceColumns.SOURCE_NAME + " TEXT NOT NULL,"
                + ChordsContract.SourceColumns.SOURCE_LINK + " TEXT NOT NULL"
                + ");";

        public static final String TAG = SourceTable.class.getSimpleName();

        public static void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs a warning; the source table is not altered.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }
}
