// Stand-in for an async HTTP library's JSON request (see README): get(url).send(callback) does an
// HTTP GET on a background thread and hands the JSON object (null on any failure) to the callback
// on the main thread.
package com.http.async;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public final class JsonRequest {

    private final String url;

    private JsonRequest(String url) {
        this.url = url;
    }

    public static JsonRequest get(String url) {
        return new JsonRequest(url);
    }

    public void send(final JsonCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = fetch();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
