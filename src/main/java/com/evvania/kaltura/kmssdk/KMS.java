/*
 * Central SDK object: one instance per application context holds the server address, a cached
 * thread pool and the playlist and channel controllers, which send all their calls through
 * request. request builds the URL or form from name/value pairs, runs the HTTP call on the pool,
 * parses the body as a JSON object and posts it, or null on any failure, to the main thread.
 * getConfig and getUserAccess return null until loadSession has been called and its answers have
 * arrived.
 */
package com.evvania.kaltura.kmssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvania.kaltura.kmssdk.Controllers.KMSChannelsController;
import com.evvania.kaltura.kmssdk.Controllers.KMSPlaylistsController;
import com.evvania.kaltura.kmssdk.Models.KMSBaseModel;
import com.evvania.kaltura.kmssdk.Models.KMSConfig;
import com.evvania.kaltura.kmssdk.Models.KMSUserAccess;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the portal SDK. The server address is the string resource "kms_server_url" of
 * the app. Requests run on a background pool and answer on the main thread.
 */
public class KMS {
    private static final String DEFAULT_SERVER_URL = "http://localhost:8089/";
    private static KMS sInstance;
    /**
     * Static so that getThumbnailUrl works without an instance; it keeps the default until a KMS
     * is built, and each new instance overwrites it.
     */
    private static String sServerUrl = DEFAULT_SERVER_URL;

    private final Context mContext;
    /**
     * A cached pool runs requests in parallel, so answers may arrive in any order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final KMSPlaylistsController mPlaylistsController = new KMSPlaylistsController(this);
    private final KMSChannelsController mChannelsController = new KMSChannelsController(this);
    private KMSConfig mConfig;
    private KMSUserAccess mUserAccess;

    /** A JSON answer, or null when the request failed (HTTP error, I/O or parse failure). */
    public interface ResponseListener {
        void onResponse(JSONObject json);
    }

    private KMS(Context context) {
        mContext = context;
        // getIdentifier returns 0 when the app has no such string, which keeps the default
        // address.
        int id = context.getResources().getIdentifier("kms_server_url", "string", context.getPackageName());
        sServerUrl = id != 0 ? context.getString(id) : DEFAULT_SERVER_URL;
    }

    /** One instance for each application object. */
    public static synchronized KMS getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application object than the stored one gets a fresh instance.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new KMS(appContext);
        }
        return sInstance;
    }

    /** Fetches the config and the user access; until they arrive their getters return null. */
    public void loadSession() {
        // A failed request passes null, and parse turns that into null, so a failure also clears
        // an earlier config or user access.
        request("config", false, json -> mConfig = KMSBaseModel.parse(new KMSConfig(), json));
        request("userAccess", false, json -> mUserAccess = KMSBaseModel.parse(new KMSUserAccess(), json));
    }

    public static String getThumbnailUrl(String entryId, int width, int height, int sizeRatio) {
        // For example entry "0_ab", 200 by 100, ratio 3 gives
        // thumbnail/entry_id/0_ab/width/200/height/100/type/3 after the server address.
        return sServerUrl + "thumbnail/entry_id/" + entryId + "/width/" + width + "/height/" + height
                + "/type/" + sizeRatio;
    }

    /** params are name, value pairs: sent as a form for a POST, as the query string otherwise. */
    public void request(String path, boolean post, ResponseListener listener, String... params) {
        // The handler is bound to the main looper rather than the caller's, so callers on any
        // thread are answered on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mExecutor.execute(() -> {
            JSONObject json = null;
            try {
                StringBuilder query = new StringBuilder();
                // Pairs are read two at a time; a trailing name without a value is ignored and a
                // null value is sent as empty, so ("id", "42", "page", null) gives id=42&page=.
                for (int i = 0; i + 1 < params.length; i += 2) {
                    query.append(i == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                }
                // For GET the query follows a "?" only when there is one; for POST it goes in the
                // body instead.
                String url = sServerUrl + path + (post || query.length() == 0 ? "" : "?" + query);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (post) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.toString().getBytes("UTF-8"));
                    }
                }
                // Codes of 400 and above leave json null without reading the body.
                if (connection.getResponseCode() < 400) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                    }
                    // A body that is not a JSON object throws JSONException here, and the catch
                    // turns that into a null answer.
                    json = new JSONObject(body.toString("UTF-8"));
                }
                connection.disconnect();
            } catch (Exception e) {
                // an I/O or parse failure answers null, like an HTTP error
            }
            // The posted lambda needs an effectively final copy of json.
            JSONObject result = json;
            mainHandler.post(() -> listener.onResponse(result));
        });
    }

    public KMSPlaylistsController getPlaylistsController() {
        return mPlaylistsController;
    }

    public KMSChannelsController getChannelsController() {
        return mChannelsController;
    }

    public KMSConfig getConfig() {
        return mConfig;
    }

    public KMSUserAccess getUserAccess() {
        return mUserAccess;
    }
}
