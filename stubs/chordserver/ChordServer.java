/*
 * Replacement for the chord server (the app maker's server, not to be had): a small HTTP server on
 * this machine that answers the app's artist, song and source requests, computing each answer from
 * a JSON data file (stubs/chordserver/chords.json).
 */
package chordserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChordServer implements HttpHandler {

    public static final File DATA_FILE = new File("stubs/chordserver/chords.json");

    private final JSONObject mData;
    private final HttpServer mServer;

    private ChordServer(int port, File dataFile) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static ChordServer start(int port) throws IOException, JSONException {
        return new ChordServer(port, DATA_FILE);
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try {
            body = answer(path.substring(path.lastIndexOf('/') + 1), params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String kind, Map<String, String> params) throws JSONException {
        String requestType = params.get("requestType");
        JSONObject answer = new JSONObject();
        if (kind.equals("artist")) {
            List<JSONObject> artists = rows("artists");
            if ("2".equals(requestType)) {
                artists = containing(artists, params.get("artistNameContains"), "artist_name");
            } else if (requestType != null) {
                throw new IllegalArgumentException("unknown artist requestType " + requestType);
            }
            return answer.put("artistList", new JSONArray(page(artists, params)));
        }
        if (kind.equals("source")) {
            return answer.put("sourceList", new JSONArray(page(rows("sources"), params)));
        }
        if (!kind.equals("song")) {
            throw new IllegalArgumentException("unknown request " + kind);
        }
        List<JSONObject> songs = new ArrayList<JSONObject>();
        if ("1".equals(requestType)) {
            for (JSONObject song : rows("songs")) {
                if (song.getString("artist_id").equals(params.get("artistId"))) {
                    songs.add(song);
                }
            }
        } else if ("2".equals(requestType)) {
            List<String> ids = Arrays.asList(String.valueOf(params.get("songId")).split(","));
            for (JSONObject song : rows("songs")) {
                if (ids.contains(song.getString("song_id"))) {
                    songs.add(song);
                }
            }
        } else if ("3".equals(requestType)) {
            songs = containing(rows("songs"), params.get("songNameContains"), "song_name");
        } else if ("4".equals(requestType)) {
            songs = containing(rows("songs"), params.get("songTextOrNameContains"), "song_name", "song_text");
        } else {
            throw new IllegalArgumentException("unknown song requestType " + requestType);
        }
        JSONArray songList = new JSONArray();
        List<String> artistIds = new ArrayList<String>();
        for (JSONObject song : page(songs, params)) {
            JSONObject row = new JSONObject(song.toString());
            if (!"2".equals(requestType)) {
                // lists leave the text out; the viewer asks for a song by id to get it
                row.remove("song_text");
            }
            songList.put(row);
            artistIds.add(song.getString("artist_id"));
        }
        JSONArray artistList = new JSONArray();
        for (JSONObject artist : rows("artists")) {
            if (artistIds.contains(artist.getString("artist_id"))) {
                artistList.put(artist);
            }
        }
        return answer.put("songList", songList).put("artistList", artistList);
    }

    private List<JSONObject> rows(String table) throws JSONException {
        JSONArray array = mData.getJSONArray(table);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private static List<JSONObject> containing(List<JSONObject> rows, String text, String... columns) {
        if (text == null) {
            throw new IllegalArgumentException("missing search text");
        }
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            for (String column : columns) {
                if (row.optString(column).toLowerCase().contains(text.toLowerCase())) {
                    result.add(row);
                    break;
                }
            }
        }
        return result;
    }

    /** Rows "count" of page "page" (from 1); all rows without a count. */
    private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> params) {
        if (params.get("count") == null) {
            return rows;
        }
        int count = Integer.parseInt(params.get("count"));
        int from = (params.get("page") == null ? 0 : Integer.parseInt(params.get("page")) - 1) * count;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size()));
    }
}
