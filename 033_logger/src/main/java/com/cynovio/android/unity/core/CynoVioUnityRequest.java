package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * A request from Unity, parsed from
 * {@code {"header":{"uri","transactionId","callback":{"objectName","methodName"}},"payload":{...}}};
 * the callback and the payload may be left out.
 */
public final class CynoVioUnityRequest {

    private final CynoVioUnityUri mRequestUri;
    private final String mTransactionId;
    @Nullable
    private final UnityCallbackInfo mCallback;
    @Nullable
    private final JSONObject mPayload;
    private Map<String, String> mPathVariables = Collections.emptyMap();

    private CynoVioUnityRequest(@NonNull CynoVioUnityUri requestUri, @NonNull String transactionId,
                                @Nullable UnityCallbackInfo callback, @Nullable JSONObject payload) {
        mRequestUri = requestUri;
        mTransactionId = transactionId;
        mCallback = callback;
        mPayload = payload;
    }

    @NonNull
    static CynoVioUnityRequest parse(@NonNull String message) throws JSONException {
        JSONObject json = new JSONObject(message);
        JSONObject header = json.getJSONObject("header");
        JSONObject callback = header.optJSONObject("callback");
        return new CynoVioUnityRequest(CynoVioUnityUri.parse(header.getString("uri")),
                header.optString("transactionId"),
                callback == null ? null : new UnityCallbackInfo(callback.getString("objectName"), callback.getString("methodName")),
                json.optJSONObject("payload"));
    }

    @NonNull
    public CynoVioUnityUri getRequestUri() {
        return mRequestUri;
    }

    @NonNull
    public String getTransactionId() {
        return mTransactionId;
    }

    @Nullable
    public UnityCallbackInfo getCallback() {
        return mCallback;
    }

    @Nullable
    public JSONObject getPayload() {
        return mPayload;
    }

    /**
     * @return the value of the route's {name} segment in the request URI, or null
     */
    @Nullable
    public String getPathVariable(@NonNull String name) {
        return mPathVariables.get(name);
    }

    void setPathVariables(@NonNull Map<String, String> pathVariables) {
        mPathVariables = pathVariables;
    }
}
