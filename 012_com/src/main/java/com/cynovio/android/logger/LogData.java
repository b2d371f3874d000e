package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 로그 한 건의 필드. 파일 저장을 위해 Serializable 이다.
 */
public class LogData extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private static final String KEY_PROJECT_NAME = "projectName";
    private static final String KEY_PROJECT_VERSION = "projectVersion";
    private static final String KEY_LOG_VERSION = "logVersion";
    private static final String KEY_LOG_SOURCE = "logSource";
    private static final String KEY_LOG_TYPE = "logType";
    private static final String KEY_LOG_LEVEL = "logLevel";
    private static final String KEY_LOG_MESSAGE = "body";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_TRANSACTION_ID = "transactionID";

    public LogData() {
        super();
    }

    public LogData(@NonNull Map<String, Object> data) {
        super(data);
    }

    public LogData(@NonNull LogData data) {
        super(data);
    }

    /**
     * 이전 버전 파일의 로그를 옮긴다.
     */
    public LogData(@NonNull com.pridalio.android.logger.LogData data) {
        super(data);
    }

    @Nullable
    private String getString(@NonNull String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    public void setLogType(@Nullable String logType) {
        put(KEY_LOG_TYPE, logType);
    }

    @Nullable
    public String getLogType() {
        return getString(KEY_LOG_TYPE);
    }

    public void setLogLevel(@Nullable LogLevel logLevel) {
        put(KEY_LOG_LEVEL, logLevel != null ? logLevel.name() : null);
    }

    @Nullable
    public LogLevel getLogLevel() {
        return LogLevel.toLevel(getString(KEY_LOG_LEVEL), null);
    }

    public void setLogMessage(@Nullable String logMessage) {
        put(KEY_LOG_MESSAGE, logMessage);
    }

    @Nullable
    public String getLogMessage() {
        return getString(KEY_LOG_MESSAGE);
    }

    public void setData(@NonNull Map<String, Object> data) {
        putAll(data);
    }

    public void setCreateTime(long createTime) {
        put(KEY_CREATE_TIME, createTime);
    }

    public long getCreateTime() {
        Object value = get(KEY_CREATE_TIME);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    @Nullable
    public String getTransactionId() {
        return getString(KEY_TRANSACTION_ID);
    }

    @Nullable
    public String getProjectName() {
        return getString(KEY_PROJECT_NAME);
    }

    @Nullable
    public String getProjectVersion() {
        return getString(KEY_PROJECT_VERSION);
    }

    @Nullable
    public String getLogVersion() {
        return getString(KEY_LOG_VERSION);
    }

    @Nullable
    public String getLogSource() {
        return getString(KEY_LOG_SOURCE);
    }
}
