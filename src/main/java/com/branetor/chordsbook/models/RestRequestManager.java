/*
 * Keeps one request manager bound to ChordService and hands it out. When a caller's application
 * context is a different object from the one the manager reports, a new manager replaces it.
 */
package com.branetor.chordsbook.models;

import android.content.Context;

import com.branetor.chordsbook.services.ChordService;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * The app's one request manager, running its requests through ChordService.
 */
public final class RestRequestManager extends RequestManager {

    private static RestRequestManager sInstance;

    private RestRequestManager(Context context) {
        super(context, ChordService.class);
    }

    public static synchronized RestRequestManager from(Context context) {
        if (sInstance == null || sInstance.getContext() != context.getApplicationContext()) {
            sInstance = new RestRequestManager(context);
        }
        return sInstance;
    }
}
