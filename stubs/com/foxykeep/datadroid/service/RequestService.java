/*
 * Stand-in for DataDroid's RequestService (the library is not served by any registry): runs the
 * operation for the request's type on its worker thread and sends the result, or the error, back
 * through the receiver that RequestManager put on the intent.
 */
package com.foxykeep.datadroid.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;

/**
 * This extends IntentService, so requests run one at a time, unlike DataDroid's service, which
 * runs several at once.
 */
public abstract class RequestService extends IntentService {

    public static final String INTENT_EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";
    public static final String RECEIVER_EXTRA_STATUS_CODE = "com.foxykeep.datadroid.extra.statusCode";
    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CONNECTION = -1;
    public static final int ERROR_DATA = -2;

    public interface Operation {
        /** Throws ConnectionException when the server can't be reached or answers an error. */
        Bundle execute(Context context, Request request) throws Exception;
    }

    public static class ConnectionException extends IOException {
        private final int mStatusCode;

        public ConnectionException(String message, int statusCode) {
            super(message);
            mStatusCode = statusCode;
        }
    }

    public RequestService() {
        super("RequestService");
    }

    public abstract Operation getOperationForType(int requestType);

    @Override
    protected void onHandleIntent(Intent intent) {
        Request request = intent.getParcelableExtra(INTENT_EXTRA_REQUEST);
        ResultReceiver receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
        Bundle result = new Bundle();
        int code = SUCCESS_CODE;
        try {
            Bundle data = getOperationForType(request.getRequestType()).execute(this, request);
            if (data != null) {
                result = data;
            }
        } catch (IOException e) {
            Log.w("RequestService", "connection error: " + e);
            code = ERROR_CONNECTION;
            result.putInt(RECEIVER_EXTRA_STATUS_CODE, e instanceof ConnectionException ? ((ConnectionException) e).mStatusCode : -1);
        } catch (Exception e) {
            Log.w("RequestService", "data error: " + e);
            code = ERROR_DATA;
        }
        if (receiver != null) {
            receiver.send(code, result);
        }
    }
}
