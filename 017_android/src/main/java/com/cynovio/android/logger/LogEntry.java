/*
 * Holds one log record as a map of standard keys (logType, logLevel, body, createTime,
 * transactionID) plus an optional separate map of user fields. The Builder supplies defaults and
 * ignores null or empty setter values; build() then validates and calls the protected constructor,
 * which stamps the current time. Getters read back from the data map by key, setData lets callers
 * add or replace any key, and toString renders both maps as indented JSON.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Json;
import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry {
    @NonNull
    private final Map<String, Object> data;
    @Nullable
    private Map<String, Object> userFields;

    protected LogEntry(@NonNull String logType, @NonNull LogLevel logLevel,
                       @NonNull String logMessage, @NonNull String transactionId,
                       @Nullable Map<String, Object> userFields) {
        data = new HashMap<>();
        data.put("logType", logType);
        data.put("logLevel", logLevel.name());
        data.put("body", logMessage);
        data.put("createTime", System.currentTimeMillis());
        data.put("transactionID", transactionId);
        // The map is kept by reference, so an entry built by Builder shares the builder's
        // userFields map; a second build() from the same builder would see later additions.
        this.userFields = userFields;
    }

    /**
     * Copies both maps one level deep, so nested values are shared; a null userFields stays null.
     */
    protected LogEntry(@NonNull LogEntry log) {
        data = new HashMap<>(log.data);
        if (log.userFields != null) this.userFields = new HashMap<>(log.userFields);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String getLogType() {
        return (String) data.get("logType");
    }

    @NonNull
    public LogLevel getLogLevel() {
        // valueOf throws IllegalArgumentException if setData replaced logLevel with a string that
        // is not a LogLevel name.
        return LogLevel.valueOf((String) data.get("logLevel"));
    }

    @Nullable
    public String getLogMessage() {
        return (String) data.get("body");
    }

    public long getCreateTime() {
        // The cast unboxes a Long, which the constructor stores from System.currentTimeMillis()
        // unless setData has replaced it.
        return (long) data.get("createTime");
    }

    @Nullable
    public String getTransactionId() {
        return (String) data.get("transactionID");
    }

    public void setData(@NonNull String key, @Nullable Object value) {
        data.put(key, value);
    }

    public Object getData(@NonNull String key) {
        return data.get(key);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter this entry.
     */
    public Map<String, Object> getAllData() {
        return data;
    }

    @Nullable
    public Object getUserField(String key) {
        if ((null == userFields) || (null == key)) return null;
        return userFields.get(key);
    }

    @Nullable
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    public void setUserField(String key, Object value) {
        // Null keys or values are skipped, unlike setData, which accepts a null value.
        if ((key == null) || (value == null)) return;
        if (userFields == null) userFields = new HashMap<>();
        userFields.put(key, value);
    }

    public void setUserFields(Map<String, Object> fields) {
        if ((fields == null) || fields.isEmpty()) return;
        if (userFields == null) userFields = new HashMap<>();
        userFields.putAll(fields);
    }

    @Override
    public String toString() {
        JSONObject userJsonObject = null;
        try {
            if (userFields != null) {
                userJsonObject = new Json(userFields).toJsonObject();
            }
            // putOpt skips a null value, so the userFields key is absent when the entry has none;
            // toString(2) indents by two spaces.
            return new JSONObject(data)
                    .putOpt("userFields", userJsonObject)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();

            return super.toString();
        }
    }

    public static final class Builder {
        /**
         * These defaults let build() pass when no setter is called: type NORMAL, level NONE, empty
         * message and a random UUID transaction id. setLogType("") therefore keeps NORMAL.
         */
        private String logType = "NORMAL";
        private LogLevel logLevel = LogLevel.NONE;
        private String logMessage = "";
        private Map<String, Object> userFields = null;
        private String transactionId = UUID.randomUUID().toString();

        private Builder() {
        }

        public Builder setLogType(String logType) {
            if (logType != null && !logType.isEmpty()) {
                this.logType = logType;
            }
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            if (null != logLevel) {
                this.logLevel = logLevel;
            }
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            if (null != logMessage) {
                this.logMessage = logMessage;
            }
            return this;
        }

        public Builder setUserField(String key, Object value) {
            if ((key == null) || (value == null)) return this;
            if (userFields == null) userFields = new HashMap<>();
            userFields.put(key, value);
            return this;
        }

        public Builder setUserFields(Map<String, Object> fields) {
            if ((fields == null) || fields.isEmpty()) return this;
            if (userFields == null) userFields = new HashMap<>();
            userFields.putAll(fields);
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.transactionId = transactionId;
            }
            return this;
        }

        public LogEntry build() {
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNull(logMessage, "Log message cannot be null.");
            Validate.notNullOrEmpty(transactionId, "Log transaction id cannot be null or empty.");
            return new LogEntry(logType, logLevel, logMessage, transactionId, userFields);
        }
    }
}
