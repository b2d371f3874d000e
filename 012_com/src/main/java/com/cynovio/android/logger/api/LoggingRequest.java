/*
 * Turns a LoggingData batch into a fixed HTTP POST with a JSON array body and 5-second timeouts.
 * The body is built once in the constructor. Each record becomes a JSON object whose keys are
 * trimmed and have their spaces replaced by underscores. Map values under keys starting with '_'
 * are flattened into the parent object. LoggingHttpClient then reads the URL, method, timeouts,
 * headers and body through the HttpRequest getters.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전송할 로그 request입니다.
 */
class LoggingRequest implements HttpRequest {

    // 고정값 (default timeout: 5초)
    private static final int READ_TIMEOUT = 5 * 1000;
    private static final int CONNECT_TIMEOUT = 5 * 1000;

    private final URL url;
    private final String body;

    LoggingRequest(@NonNull LoggingData data) throws JSONException {
        this.url = data.getUrl();
        this.body = toJsonArrayString(data.getData());
    }

    private String toJsonArrayString(@NonNull List<Map<String, Object>> data) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Map<String, Object> map : data) {
            jsonArray.put(toJsonObject(map));
        }
        return jsonArray.toString();
    }

    private JSONObject toJsonObject(@NonNull Map<String, Object> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        List<Map<String, Object>> maps = new ArrayList<>();
        for (String key : map.keySet()) {
            Object value;
            value = map.get(key);
            // A key such as "_extra" that holds a Map is not written itself. Its entries are
            // merged only after all plain keys, so clashes with plain keys can be detected.
            if (value instanceof Map && key.length() > 0 && key.charAt(0) == '_') {
                // 키가 '_'로 시작하는 Map 값은 나중에 펼쳐서 추가한다.
                @SuppressWarnings("unchecked") final Map<String, Object> tValue = (Map<String, Object>) value;
                maps.add(tValue);
            } else {
                // Distinct keys that normalize to the same name, for example "a b" and "a_b",
                // overwrite each other in the map's iteration order.
                jsonObject.put(replaceSpaces(key.trim()), value);
            }
        }
        for (Map<String, Object> mapTarget : maps) {
            for (String key : mapTarget.keySet()) {
                String extraOptionKey = key.trim();
                extraOptionKey = replaceSpaces(extraOptionKey);
                // Example: the record {"user id": 1, "_opt": {"user_id": 2}} gives user_id=1 and
                // reserved_user_id=2. A second nested clash on the same name would overwrite
                // reserved_user_id.
                if (jsonObject.has(extraOptionKey)) {
                    extraOptionKey = "reserved_" + extraOptionKey;
                }
                jsonObject.put(extraOptionKey, mapTarget.get(key));
            }
        }
        return jsonObject;
    }

    private static String replaceSpaces(@NonNull String key){
        // 공백을 "_"로 replace
        return key.replace(' ', '_');
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        try {
            // The stored body string is parsed again so that the debug output shows it indented.
            return new JSONObject()
                .putOpt("url", url)
                .putOpt("body", new JSONArray(body))
                .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

}
