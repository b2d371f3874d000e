/*
 * Base class for GET requests: it has no body, fixes ten-second timeouts, and builds headers by
 * merging caller headers with the app key, a request timestamp and a signature. The timestamp is
 * taken once at construction, so every getHeaders call signs with that same time, including the
 * calls made by toJsonString and toString for logging.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP GET Request.
 */
abstract class MobillGetRequest implements HttpRequest {

    /**
     * 10 * 1000 = 10000 ms, ten seconds for both reading and connecting.
     */
    private static final int READ_TIMEOUT_MILLIS = 10 * 1000;
    private static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000;

    @NonNull
    private final String appKey;
    @Nullable
    private final Map<String, String> headers;
    private final long requestedTime;

    MobillGetRequest(@NonNull String appKey, @Nullable Map<String, String> headers) {
        this.appKey = appKey;
        this.headers = headers;
        // Stamped once here and reused for the header and the signature, so the two carry the same
        // value however often headers are rebuilt.
        this.requestedTime = System.currentTimeMillis();
    }

    @NonNull
    public String getAppKey() {
        return appKey;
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
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so callers can change it freely; caller headers go in
        // first, so the three fixed headers overwrite any caller entry with the same name.
        Map<String, String> map = new HashMap<>();

        if (headers != null) {
            map.putAll(headers);
        }

        map.put("X-NHN-TCIAP-AppKey", appKey);
        map.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));

        // If signing fails, the exception is printed and null comes back, so the request goes out
        // without a signature header.
        String signature = getSignature();
        if (signature != null) {
            map.put("X-NHN-TCIAP-Signature", signature);
        }

        return map;
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }

    @Nullable
    public String getSignature() {
        try {
            return MobillSigner.signRequest(this, requestedTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String toJsonString(int indentSpaces) {
        try {
            JSONObject jsonObject = new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("headers", new JSONObject(getHeaders()));
            return jsonObject.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "url: " + getUrl()
                + "\nheaders: " + getHeaders();
    }
}
