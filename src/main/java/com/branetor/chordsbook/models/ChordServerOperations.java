/*
 * Performs the app's three server requests for the request service: each operation calls download
 * with its own path. download fetches JSON over HTTP and turns every top-level array into a list
 * of ContentValues under the same key. The source operation also replaces the provider's source
 * rows with the downloaded list. The artist and song operations only return the bundle.
 */
package com.branetor.chordsbook.models;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.branetor.chordsbook.R;
import com.branetor.chordsbook.providers.ChordsContract;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * The chord server's requests: each asks the server named by R.string.chord_server_url and returns
 * its lists ("artistList", "songList", "sourceList") as rows keyed by the provider's column names.
 */
public class ChordServerOperations {

    static Bundle download(Context context, String path, Request request) throws IOException, JSONException {
        // The request's parameters become the query string. For path "song" and a parameter
        // artistId=7, the address is the configured base followed by /song?artistId=7.
        Uri.Builder uri = Uri.parse(context.getString(R.string.chord_server_url)).buildUpon().appendPath(path);
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        // Allows fifteen seconds to connect and thirty for each read, and a timeout comes out as
        // an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200 is raised as a ConnectionException that carries the status
            // code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RequestService.ConnectionException(connection.getResponseMessage(), connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // Reads the whole body into memory before parsing, and read returns -1 at the end of
            // the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8. It must be a JSON object whose every value is an array
            // of objects, or getJSONArray and getJSONObject throw JSONException.
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            Bundle result = new Bundle();
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray array = answer.getJSONArray(key);
                ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ContentValues row = new ContentValues();
                    for (Iterator<String> columns = object.keys(); columns.hasNext(); ) {
                        String column = columns.next();
                        Object value = object.get(column);
                        // Every number, integer or not, is stored as a long, so 3.5 becomes 3.
                        // JSON null becomes an SQL null, and anything else, including booleans, is
                        // stored as its text.
                        if (value instanceof Number) {
                            row.put(column, ((Number) value).longValue());
                        } else if (value == JSONObject.NULL) {
                            row.putNull(column);
                        } else {
                            row.put(column, value.toString());
                        }
                    }
                    rows.add(row);
                }
                result.putParcelableArrayList(key, rows);
            }
            return result;
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    public static class ArtistOperation implements RequestService.Operation {
        @Override
        public Bundle execute(Context context, Request request) throws IOException, JSONException {
            return download(context, "artist", request);
        }
    }

    public static class SongOperation implements RequestService.Operation {
        @Override
        public Bundle execute(Context context, Request request) throws IOException, JSONException {
            return download(context, "song", request);
        }
    }

    /** Stores the downloaded sources in the provider in place of the old ones. */
    public static class SourceOperation implements RequestService.Operation {
        @Override
        public Bundle execute(Context context, Request request) throws IOException, JSONException {
            Bundle result = download(context, "source", request);
            ArrayList<ContentValues> sources = result.getParcelableArrayList("sourceList");
            // The delete is sent with no selection and runs before the insert, which then adds the
            // rows under "sourceList".
            context.getContentResolver().delete(ChordsContract.Source.CONTENT_URI, null, null);
            context.getContentResolver().bulkInsert(ChordsContract.Source.CONTENT_URI,
                    sources.toArray(new ContentValues[sources.size()]));
            return result;
        }
    }
}
