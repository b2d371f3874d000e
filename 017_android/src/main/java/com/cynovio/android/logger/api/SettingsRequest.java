/*
 * Describes the settings fetch as a plain GET with no headers and no body, with fixed 5000 ms
 * connect and read timeouts, for HttpClient to execute.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000; // 5 seconds
    private static final int READ_TIMEOUT_MILLIS = 5000; // 5 seconds

    private final URL url;

    SettingsRequest(@NonNull URL url) {
        this.url = url;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT_MILLIS;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_MILLIS;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }

    /**
     * Gives a JSON rendering indented by two spaces, such as {"url": ...}, for the request log; if
     * building the JSON fails it prints the stack trace and falls back to Object.toString.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .putOpt("url", url)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
