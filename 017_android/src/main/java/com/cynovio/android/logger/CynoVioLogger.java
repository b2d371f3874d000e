package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.crash.ExceptionLog;

import java.util.Map;

/**
 * Log & Crash for the app's project: logs, handled exceptions, and (when enabled) crashes and
 * sessions. Call {@link CynoVioSdk#initialize} first, then {@link #initialize}.
 */
public final class CynoVioLogger {

    private static final String TAG = "CynoVioLogger";

    @Nullable
    private static LoggerService service;

    private CynoVioLogger() {
    }

    public static synchronized void initialize(@NonNull CynoVioLoggerConfiguration configuration) {
        if (service != null) {
            CynoVioLog.w(TAG, "It has already been initialized.");
            return;
        }
        service = new LoggerService(CynoVioSdk.getApplicationContext(), configuration.getProjectKey(),
                configuration.getServiceZone(), configuration.isEnabledCrashReporter());
    }

    public static void log(@NonNull LogEntry log) {
        service().log(log);
    }

    /**
     * Sends an exception log made elsewhere (for example by a game engine).
     */
    public static void report(@NonNull ExceptionLog log) {
        service().log(log);
    }

    /**
     * Sends a handled exception as a HANDLED log with its dump.
     */
    public static void report(@NonNull String message, @NonNull Throwable throwable, @Nullable Map<String, Object> userFields) {
        service().logHandledException(message, throwable, userFields);
    }

    public static void setUserField(@NonNull String key, @Nullable Object value) {
        service().setUserField(key, value);
    }

    public static void setLoggerListener(@Nullable CynoVioLoggerListener listener) {
        service().setListener(listener);
    }

    @NonNull
    private static synchronized LoggerService service() {
        if (service == null) {
            throw new IllegalStateException("You must initialize CynoVioLogger by calling CynoVioLogger.initialize().");
        }
        return service;
    }
}
