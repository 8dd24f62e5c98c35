/*
 * Carries one song row between the database, the provider and parcels. setDataFromCursor reads a
 * cursor row by the column positions in ChordsContract.SongQuery. toContentValues writes the
 * fields under the song table's column names. The parcel form reuses that ContentValues, so the
 * CREATOR must read back the same keys.
 */
package com.branetor.chordsbook.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.branetor.chordsbook.providers.ChordsContract;

/**
 * A song with the fields of the song table.
 */
public class SongDesc implements Parcelable {
    private int mId;
    private int mSourceId;
    private int mArtistId;
    private String mName;
    private String mText;
    private String mLang;
    private String mHash;
    private int mSavedState;
    private String mModifiedTime;
    private int mScalePort;
    private int mScaleLand;

    /**
     * An empty song whose fields are filled by the setters, setDataFromCursor or the CREATOR.
     */
    public SongDesc() {
    }

    /** Fills the song from the current row of a cursor over ChordsContract.SongQuery.PROJECTION. */
    public static void setDataFromCursor(SongDesc song, Cursor cursor) {
        // Values are read by index, so the cursor must sit on a row and follow the column order of
        // SongQuery.PROJECTION.
        song.mId = cursor.getInt(ChordsContract.SongQuery.SONG_ID);
        song.mSourceId = cursor.getInt(ChordsContract.SongQuery.SOURCE_ID);
        song.mArtistId = cursor.getInt(ChordsContract.SongQuery.ARTIST_ID);
        song.mName = cursor.getString(ChordsContract.SongQuery.SONG_NAME);
        song.mText = cursor.getString(ChordsContract.SongQuery.SONG_TEXT);
        song.mLang = cursor.getString(ChordsContract.SongQuery.SONG_LANG);
        song.mHash = cursor.getString(ChordsContract.SongQuery.SONG_HASH);
        song.mSavedState = cursor.getInt(ChordsContract.SongQuery.SONG_SAVED);
        song.mModifiedTime = cursor.getString(ChordsContract.SongQuery.SONG_MODIFIED_TIME);
        song.mScalePort = cursor.getInt(ChordsContract.SongQuery.SONG_SCALE_PORT);
        song.mScaleLand = cursor.getInt(ChordsContract.SongQuery.SONG_SCALE_LAND);
    }

    /** The song as a row of the song table. */
    public static ContentValues toContentValues(SongDesc song) {
        ContentValues values = new ContentValues();
        // These keys must match the ones read in createFromParcel, and renaming a key on only one
        // side breaks the round trip.
        values.put("song_id", song.mId);
        values.put("source_id", song.mSourceId);
        values.put("artist_id", song.mArtistId);
        values.put("song_name", song.mName);
        values.put("song_text", song.mText);
        values.put("song_lang", song.mLang);
        values.put("song_hash", song.mHash);
        values.put("song_saved", song.mSavedState);
        values.put("song_modified_time", song.mModifiedTime);
        values.put("song_scale_port", song.mScalePort);
        values.put("song_scale_land", song.mScaleLand);
        return values;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getSourceId() {
        return mSourceId;
    }

    public void setSourceId(int sourceId) {
        mSourceId = sourceId;
    }

    public int getArtistId() {
        return mArtistId;
    }

    public void setArtistId(int artistId) {
        mArtistId = artistId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public int getSavedState() {
        return mSavedState;
    }

    public void setSavedState(int savedState) {
        mSavedState = savedState;
    }

    public void setModifiedTime(String modifiedTime) {
        mModifiedTime = modifiedTime;
    }

    public int getScalePort() {
        return mScalePort;
    }

    public void setScalePort(int scalePort) {
        mScalePort = scalePort;
    }

    public int getScaleLand() {
        return mScaleLand;
    }

    public void setScaleLand(int scaleLand) {
        mScaleLand = scaleLand;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole song is written as one ContentValues parcelable, so a new field must be added
        // to both toContentValues and createFromParcel.
        dest.writeParcelable(toContentValues(this), flags);
    }

    /**
     * Android uses this field to rebuild a SongDesc from a parcel, such as one carried in an
     * Intent or Bundle.
     */
    public static final Creator<SongDesc> CREATOR = new Creator<SongDesc>() {
        @Override
        public SongDesc createFromParcel(Parcel in) {
            // The ContentValues class loader is passed because readParcelable needs it to rebuild
            // the object.
            ContentValues values = in.readParcelable(ContentValues.class.getClassLoader());
            SongDesc song = new SongDesc();
            // getAsInteger converts the stored values back to Integer, which is then unboxed into
            // the int fields.
            song.mId = values.getAsInteger("song_id");
            song.mSourceId = values.getAsInteger("source_id");
            song.mArtistId = values.getAsInteger("artist_id");
            song.mName = values.getAsString("song_name");
            song.mText = values.getAsString("song_text");
            song.mLang = values.getAsString("song_lang");
            song.mHash = values.getAsString("song_hash");
            song.mSavedState = values.getAsInteger("song_saved");
            song.mModifiedTime = values.getAsString("song_modified_time");
            song.mScalePort = values.getAsInteger("song_scale_port");
            song.mScaleLand = values.getAsInteger("song_scale_land");
            return song;
        }

        @Override
        public SongDesc[] newArray(int size) {
            // Used when an array of songs is unparcelled, and its slots start out null.
            return new SongDesc[size];
        }
    };
}
