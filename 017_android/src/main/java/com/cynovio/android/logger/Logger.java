package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.Map;

/**
 * A logger for one project (app key), made by {@link LoggerManager}.
 */
public interface Logger {

    void debug(String logType, String logMessage);

    void info(String logType, String logMessage);

    void warn(String logType, String logMessage);

    void error(String logType, String logMessage);

    void fatal(String logType, String logMessage);

    void debug(String logType, String logMessageFormat, Object... args);

    void info(String logType, String logMessageFormat, Object... args);

    void warn(String logType, String logMessageFormat, Object... args);

    void error(String logType, String logMessageFormat, Object... args);

    void fatal(String logType, String logMessageFormat, Object... args);

    void debug(String logType, String logMessage, Map<String, Object> logFields);

    void info(String logType, String logMessage, Map<String, Object> logFields);

    void warn(String logType, String logMessage, Map<String, Object> logFields);

    void error(String logType, String logMessage, Map<String, Object> logFields);

    void fatal(String logType, String logMessage, Map<String, Object> logFields);

    void log(LogEntry log);

    /**
     * Sets a field sent with every later log of this logger.
     */
    void setUserField(String key, Object value);

    void setListener(LoggerListener listener);

    /**
     * The outcome of each log: sent, filtered out, saved for a later retry, or failed.
     */
    interface LoggerListener {
        void onSuccess(@NonNull Logger logger, @NonNull LogEntry log);

        void onFilter(@NonNull Logger logger, @NonNull LogEntry log, @NonNull LogFilter filter);

        void onSave(@NonNull Logger logger, @NonNull LogEntry log);

        void onError(@NonNull Logger logger, @NonNull LogEntry log, @NonNull Exception e);
    }
}
