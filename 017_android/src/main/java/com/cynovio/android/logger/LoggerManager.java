/*
 * Keeps one Logger per app key in a process-wide singleton, created lazily by the holder class.
 * newLogger constructs, initializes and registers a DefaultLogger, and refuses a key that is
 * already present; getLogger and hasLogger look up by the same key.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoggerManager {
    private static final String TAG = "LoggerManager";

    @NonNull
    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    private LoggerManager() {
    }

    public static LoggerManager getInstance() {
        return LoggerManager.InstanceHolder.INSTANCE;
    }

    public synchronized Logger newLogger(@NonNull Context context, @NonNull LoggerConfiguration configuration) {
        String appKey = configuration.getAppKey();
        if (!loggers.containsKey(appKey)) {
            Logger newLogger = null;
            try {
                DefaultLogger defaultLogger = new DefaultLogger(context, configuration);
                defaultLogger.initialize();
                // If the DefaultLogger constructor throws MalformedURLException, the stack trace
                // is printed, null is returned and nothing is stored, so a later call with the
                // same key can try again.
                loggers.put(appKey, newLogger = defaultLogger);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return newLogger;
        }

        throw new IllegalStateException("There is already a Logger instance for '" + appKey + "'. " +
                "You can use the LoggerManager.getInstance().getLogger() method to get an instance of " +
                "an already created Logger.");
    }

    public synchronized boolean hasLogger(@NonNull String appKey) {
        return loggers.containsKey(appKey);
    }

    @NonNull
    public synchronized Logger getLogger(@NonNull String appKey) {
        // A key that was never registered, or whose creation failed, throws IllegalStateException
        // instead of returning null.
        Logger logger = loggers.get(appKey);
        if (null != logger) {
            return logger;
        }
        throw new IllegalStateException("Logger instance is null.");
    }

    private static class InstanceHolder {
        private static final LoggerManager INSTANCE = new LoggerManager();
    }
}
