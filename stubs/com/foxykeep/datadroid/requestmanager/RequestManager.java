/*
 * Stand-in for DataDroid's RequestManager (the library is not served by any registry): execute()
 * starts the request service with the request; its answer comes back on the main thread and goes to
 * the listeners registered for an equal request at that moment.
 */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class RequestManager {

    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final Context mContext;
    private final Class<? extends RequestService> mService;
    private final HashMap<Request, List<RequestListener>> mListeners = new HashMap<Request, List<RequestListener>>();

    protected RequestManager(Context context, Class<? extends RequestService> service) {
        mContext = context.getApplicationContext();
        mService = service;
    }

    /** The context this manager was made for. */
    public Context getContext() {
        return mContext;
    }

    public final void execute(final Request request, RequestListener listener) {
        addRequestListener(listener, request);
        Intent intent = new Intent(mContext, mService);
        intent.putExtra(RequestService.INTENT_EXTRA_REQUEST, request);
        intent.putExtra(RequestService.INTENT_EXTRA_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                List<RequestListener> listeners = mListeners.remove(request);
                if (listeners == null) {
                    return;
                }
                for (RequestListener l : listeners) {
                    if (resultCode == RequestService.SUCCESS_CODE) {
                        l.onRequestFinished(request, resultData);
                    } else if (resultCode == RequestService.ERROR_CONNECTION) {
                        l.onRequestConnectionError(request, resultData.getInt(RequestService.RECEIVER_EXTRA_STATUS_CODE));
                    } else {
                        // This stub never calls onRequestCustomError: every code other than
                        // success or connection error goes to onRequestDataError, unlike
                        // DataDroid, which reports custom errors there.
                        l.onRequestDataError(request);
                    }
                }
            }
        });
        mContext.startService(intent);
    }

    public final void addRequestListener(RequestListener listener, Request request) {
        if (listener == null || request == null) {
            return;
        }
        List<RequestListener> listeners = mListeners.get(request);
        if (listeners == null) {
            mListeners.put(request, listeners = new ArrayList<RequestListener>());
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes the listener from every request. */
    public final void removeRequestListener(RequestListener listener) {
        for (List<RequestListener> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    public final void removeRequestListener(RequestListener listener, Request request) {
        List<RequestListener> listeners = request == null ? null : mListeners.get(request);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
