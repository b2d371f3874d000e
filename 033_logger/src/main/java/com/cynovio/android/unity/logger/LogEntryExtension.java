/*
 * Converts a LogEntry into a JSONObject with the keys type, level, message, transactionId and
 * createTime, plus a nested userFields object when the entry has a user field map. Each top-level
 * field goes through the JsonUtils put helpers. User fields are copied one by one, so a rejected
 * field drops only itself.
 */
package com.cynovio.android.unity.logger;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.unity.core.JsonUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Logger log entry extension.
 */
public class LogEntryExtension {

    private LogEntryExtension() {
    }

    public static JSONObject toJsonObject(LogEntry logEntry) {
        JSONObject result = new JSONObject();
        JsonUtils.putStringSafe(result, "type", logEntry.getLogType());
        JsonUtils.putStringSafe(result, "level", logEntry.getLogLevel().toString());
        JsonUtils.putStringSafe(result, "message", logEntry.getLogMessage());
        JsonUtils.putStringSafe(result, "transactionId", logEntry.getTransactionId());
        JsonUtils.putLongSafe(result, "createTime", logEntry.getCreateTime());

        Map<String, Object> userFields = logEntry.getUserFields();
        // With a null map the userFields key is left out entirely, while an empty map yields an
        // empty object.
        if(userFields != null) {
            JSONObject userFieldsJson = new JSONObject();
            Set<String> userFieldsKeySet = userFields.keySet();
            for(String key : userFieldsKeySet) {
                if (key == null) {
                    continue;
                }

                Object value = userFields.get(key);
                if (value == null) {
                    continue;
                }

                // A value that JSONObject.put rejects, such as a non-finite double, is skipped and
                // the loop moves on to the next key.
                try {
                    userFieldsJson.put(key, value);
                } catch (JSONException ignored) {
                }
            }
            JsonUtils.putJSONObjectSafe(result, "userFields", userFieldsJson);
        }
        return result;
    }
}
