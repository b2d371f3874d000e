package dorvobex;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json Converter Utility.
 */
public final class JsonUtils {
    /**
     * Converts {@code JSONObject} to {@code Map<String, Object>}.
     * Nested {@code JSONObject} and {@code JSONArray} values are skipped.
     *
     * @param object json object.
     * @return Converted map.
     */
    @NonNull
    public static Map<String, Object> toMap(@NonNull JSONObject object) {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> i = object.keys();
        while (i.hasNext()) {
            String key = i.next();
            // A key holding JSON null yields JSONObject.NULL, which is not skipped and ends up in
            // the map.
            Object value = object.opt(key);
            // Only flat values are kept; nested containers are dropped rather than converted.
            if (value instanceof JSONObject || value instanceof JSONArray) {
                continue;
            }

            map.put(key, value);
        }

        return map;
    }
}
