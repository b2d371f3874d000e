package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds a JSON object or array and converts it to and from maps, lists and strings.
 */
public class Json {

    /**
     * A JSONObject or a JSONArray.
     */
    @NonNull
    private final Object value;

    /**
     * @param json a JSON object or array text
     * @throws JSONException if the text is neither
     */
    public Json(@NonNull String json) throws JSONException {
        Object parsed = new JSONTokener(json).nextValue();
        if (!(parsed instanceof JSONObject) && !(parsed instanceof JSONArray)) {
            throw new JSONException("Not a JSON object or array: " + json);
        }
        this.value = parsed;
    }

    public Json(@NonNull JSONObject jsonObject) {
        this.value = jsonObject;
    }

    /**
     * @throws JSONException if a value cannot be held in JSON (e.g. NaN)
     */
    public Json(@NonNull Map<String, ?> map) throws JSONException {
        this.value = toJsonObject(map);
    }

    /**
     * @throws JSONException if a value cannot be held in JSON (e.g. NaN)
     */
    public Json(@NonNull List<? extends Map<String, ?>> list) throws JSONException {
        this.value = toJsonArray(list);
    }

    /**
     * @return the held object as a map; nested objects become maps, arrays become lists and
     * JSON null becomes null
     * @throws JSONException if the held value is an array
     */
    @NonNull
    public Map<String, Object> toMap() throws JSONException {
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Not a JSON object.");
        }
        return toMap((JSONObject) value);
    }

    /**
     * @return the held object, or null when an array is held
     */
    @Nullable
    public JSONObject toJsonObject() {
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * @return the held array, or null when an object is held
     */
    @Nullable
    public JSONArray toJsonArray() {
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * @return the JSON text indented by two spaces
     */
    @NonNull
    public String toJsonPrettyString() throws JSONException {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toString(2);
        }
        return ((JSONArray) value).toString(2);
    }

    /**
     * @return the compact JSON text
     */
    @NonNull
    @Override
    public String toString() {
        return value.toString();
    }

    @NonNull
    private static JSONObject toJsonObject(@NonNull Map<?, ?> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            jsonObject.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
        }
        return jsonObject;
    }

    @NonNull
    private static JSONArray toJsonArray(@NonNull Collection<?> collection) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Object item : collection) {
            jsonArray.put(wrap(item));
        }
        return jsonArray;
    }

    @Nullable
    private static Object wrap(@Nullable Object object) throws JSONException {
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof Map) {
            return toJsonObject((Map<?, ?>) object);
        }
        if (object instanceof Collection) {
            return toJsonArray((Collection<?>) object);
        }
        Object wrapped = JSONObject.wrap(object);
        return wrapped != null ? wrapped : object.toString();
    }

    @NonNull
    private static Map<String, Object> toMap(@NonNull JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(jsonObject.get(key)));
        }
        return map;
    }

    @NonNull
    private static List<Object> toList(@NonNull JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(unwrap(jsonArray.get(i)));
        }
        return list;
    }

    @Nullable
    private static Object unwrap(@Nullable Object object) throws JSONException {
        if (object == null || object == JSONObject.NULL) {
            return null;
        }
        if (object instanceof JSONObject) {
            return toMap((JSONObject) object);
        }
        if (object instanceof JSONArray) {
            return toList((JSONArray) object);
        }
        return object;
    }
}
