package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON puts that log a value JSON can't hold instead of throwing.
 */
public final class JsonUtils {

    private static final String TAG = "JsonUtils";

    private JsonUtils() {
    }

    @NonNull
    public static JSONObject putStringSafe(@NonNull JSONObject json, @NonNull String name, @Nullable String value) {
        return putSafe(json, name, value);
    }

    @NonNull
    public static JSONObject putLongSafe(@NonNull JSONObject json, @NonNull String name, long value) {
        return putSafe(json, name, value);
    }

    @NonNull
    public static JSONObject putJSONObjectSafe(@NonNull JSONObject json, @NonNull String name, @Nullable JSONObject value) {
        return putSafe(json, name, value);
    }

    /**
     * @return the value, or the fallback when there is no payload or no boolean under the name
     */
    public static boolean getBoolean(@Nullable JSONObject json, @NonNull String name, boolean fallback) {
        return json == null ? fallback : json.optBoolean(name, fallback);
    }

    @NonNull
    static JSONObject putSafe(@NonNull JSONObject json, @NonNull String name, @Nullable Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            UnityLog.e(TAG, "Unable to put " + name, e);
        }
        return json;
    }
}
