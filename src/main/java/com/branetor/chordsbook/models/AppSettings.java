/*
 * Holds the app's persistent flags and counters in the private preferences file "settings", with a
 * default for each unset key. getOrCreateInstance must be called before getInstance, which
 * otherwise returns null. A new instance is built whenever the application context differs, and
 * that also resets the in-memory launch flag.
 */
package com.branetor.chordsbook.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. One instance per application; the launch is
 * counted once while it lives.
 */
public class AppSettings {

    /** Saved songs allowed until unlimited saving is bought. */
    public static final int DEFAULT_MAX_FAVORITE_SONGS = 20;

    private static AppSettings sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Held only in memory, so it is false again in each new process or new instance.
     */
    private boolean mLaunchCounted = false;

    private AppSettings(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getOrCreateInstance(Context context) {
        // Comparing by identity with the application context rebuilds the instance whenever a
        // different application object is passed.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new AppSettings(context.getApplicationContext());
        }
        return sInstance;
    }

    public static AppSettings getInstance() {
        return sInstance;
    }

    public boolean isDefaultFavoritesSaved() {
        return mPrefs.getBoolean("defaultFavoritesSaved", false);
    }

    public void setDefaultFavoritesSaved(boolean saved) {
        mPrefs.edit().putBoolean("defaultFavoritesSaved", saved).apply();
    }

    public boolean isFirstTimeArtistDownloadDone() {
        return mPrefs.getBoolean("firstTimeArtistDownloadDone", false);
    }

    public void setFirstTimeArtistDownloadDone(boolean done) {
        mPrefs.edit().putBoolean("firstTimeArtistDownloadDone", done).apply();
    }

    public boolean isLaunchCounted() {
        return mLaunchCounted;
    }

    /** Counts this launch and returns the number of launches so far. */
    public int incLaunchCnt() {
        mLaunchCounted = true;
        // The setters use apply, so the new value can be read at once while the disk write happens
        // later. With 4 stored, this writes 5 and returns 5.
        int count = mPrefs.getInt("launchCnt", 0) + 1;
        mPrefs.edit().putInt("launchCnt", count).apply();
        return count;
    }

    public boolean getIsRateMeDialogEnabled() {
        return mPrefs.getBoolean("rateMeDialogEnabled", true);
    }

    public void setDisabledRateMeDialog() {
        mPrefs.edit().putBoolean("rateMeDialogEnabled", false).apply();
    }

    public int getMaxFavoriteSongsConstraint() {
        // Twenty until setMaxFavoriteSongsConstraint stores another value, such as
        // Integer.MAX_VALUE after a purchase.
        return mPrefs.getInt("maxFavoriteSongs", DEFAULT_MAX_FAVORITE_SONGS);
    }

    public void setMaxFavoriteSongsConstraint(int max) {
        mPrefs.edit().putInt("maxFavoriteSongs", max).apply();
    }
}
