/*
 * Wraps org.json accessors so that an explicit JSON null counts as a missing key: get methods
 * throw JSONException naming the key, and opt methods return null or the given default.
 */
package com.cynovio.android.ocr.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    @NonNull
    public static Object get(
            @NonNull JSONObject jsonObject,
            @NonNull String name) throws JSONException {
        // isNull is true both for a missing name and for an explicit JSON null, so either case
        // throws here with "<name> is null" before get is reached.
        if (jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }

        return jsonObject.get(name);
    }

    @Nullable
    public static Object opt(
            @NonNull JSONObject jsonObject,
            @NonNull String name) {
        // Returns null rather than the JSONObject.NULL sentinel that org.json's opt gives for an
        // explicit null.
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            return null;
        }

        return jsonObject.opt(name);
    }

    @NonNull
    public static String getString(
            @NonNull JSONObject jsonObject,
            @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }

        return jsonObject.getString(name);
    }

    @Nullable
    public static String optString(
            @NonNull JSONObject jsonObject,
            @NonNull String name) {
        // Missing or null names give null here, whereas org.json's optString gives an empty string
        // for a missing name.
        if (!jsonObject.has(name) || jsonObject.isNull(name)) {
            return null;
        }

        return jsonObject.optString(name);
    }

    public static int getInt(
            @NonNull JSONObject jsonObject,
            @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }

        // Coercion is left to org.json's getInt, which throws JSONException when the value is not
        // numeric.
        return jsonObject.getInt(name);
    }

    public static int optInt(
            @NonNull JSONObject jsonObject,
            @NonNull String name,
            int defaultValue) {
        // Both an absent name and an explicit null fall back to defaultValue; a value that cannot
        // become an int is left to org.json's optInt, which also returns defaultValue.
        if (!jsonObject.has(name)) {
            return defaultValue;
        }

        if (jsonObject.isNull(name)) {
            return defaultValue;
        }

        return jsonObject.optInt(name, defaultValue);
    }

    public static boolean getBoolean(
            @NonNull JSONObject jsonObject,
            @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }

        return jsonObject.getBoolean(name);
    }

    public static boolean optBoolean(
            @NonNull JSONObject jsonObject,
            @NonNull String name,
            boolean defaultValue) {
        if (!jsonObject.has(name)) {
            return defaultValue;
        }

        if (jsonObject.isNull(name)) {
            return defaultValue;
        }

        return jsonObject.optBoolean(name, defaultValue);
    }

    public static double getDouble(
            @NonNull JSONObject jsonObject,
            @NonNull String name) throws JSONException {
        if (jsonObject.isNull(name)) {
            throw new JSONException(name + " is null");
        }

        return jsonObject.getDouble(name);
    }

    public static double optDouble(
            @NonNull JSONObject jsonObject,
            @NonNull String name,
            double defaultValue) {
        if (!jsonObject.has(name)) {
            return defaultValue;
        }

        if (jsonObject.isNull(name)) {
            return defaultValue;
        }

        return jsonObject.optDouble(name, defaultValue);
    }
}
