/*
 * Reads fields from org.json objects, treating a missing key and a JSON null the same way.
 * Required getters throw a JSONException naming the key, and optional getters return a neutral
 * default: null, false, 0 or 0.0. The string getters also treat the text "null", in any letter
 * case, as missing. toMap copies an object's top-level keys into a HashMap through
 * getOptionalObject.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Util.
 */
public class JsonUtil {
    @NonNull
    public static Object getRequiredObject(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        // Checking has() and isNull() together gives the same "is null" message whether the key is
        // absent or holds JSON null.
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }
        return jsonObject.get(name);
    }

    @Nullable
    public static Object getOptionalObject(@NonNull JSONObject jsonObject, @NonNull String name) {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            return null;
        }
        return jsonObject.opt(name);
    }

    public static boolean getRequiredBoolean(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }
        // A present value that is not a boolean and not the text true or false still throws,
        // through getBoolean.
        return jsonObject.getBoolean(name);
    }
    public static boolean getOptionalBoolean(@NonNull JSONObject jsonObject, @NonNull String name) {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            return false;
        }
        // A present but non-boolean value also yields false, so false alone cannot tell an absent
        // key from an unreadable one.
        return jsonObject.optBoolean(name);
    }

    @NonNull
    public static String getRequiredString(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        // A value whose string form is "null", for example the string "NULL", counts as missing
        // and throws.
        if (!jsonObject.has(name) || jsonObject.isNull(name) || "null".equalsIgnoreCase(jsonObject.optString(name))) {
            throw new JSONException(name + " is null");
        }
        return jsonObject.getString(name);
    }

    @Nullable
    public static String getOptionalString(@NonNull JSONObject jsonObject, @NonNull String name) {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            return null;
        } else if ("null".equalsIgnoreCase(jsonObject.optString(name))) {
            return null;
        }

        return jsonObject.optString(name);
    }

    public static long getRequiredLong(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }
        return jsonObject.getLong(name);
    }

    public static long getOptionalLong(@NonNull JSONObject jsonObject, @NonNull String name) {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            return 0;
        }
        // optLong also returns 0 for a present value that is not numeric, so 0 does not prove the
        // key was absent.
        return jsonObject.optLong(name);
    }

    public static double getRequiredDouble(@NonNull JSONObject jsonObject, @NonNull String name) throws JSONException {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }
        return jsonObject.getDouble(name);
    }

    public static double getOptionalDouble(@NonNull JSONObject jsonObject, @NonNull String name) {
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            return 0.0;
        }
        // Unlike the absent case, a present value that is not numeric makes optDouble return NaN,
        // not 0.0.
        return jsonObject.optDouble(name);
    }

    @Nullable
    public static Map<String, Object> toMap(@NonNull JSONObject params) {
        // An empty object yields null, not an empty map, so callers must check for null.
        if (params.length() == 0) {
            return null;
        }

        final Map<String, Object> map = new HashMap<>();
        final Iterator<String> iterator = params.keys();

        while (iterator.hasNext()) {
            final String key = iterator.next();
            // A key holding JSON null is kept with a null map value, and nested objects and arrays
            // are stored as they are, not converted.
            final Object obj = getOptionalObject(params, key);
            map.put(key, obj);
        }

        return map;
    }

}
