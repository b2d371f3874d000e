package com.cynovio.android;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * SDK log output. Wraps {@link android.util.Log} and prints only messages at or above the level
 * set with {@link #setLogLevel(int)}. The levels are those of android.util.Log (3 = DEBUG,
 * 4 = INFO, 5 = WARN, 6 = ERROR).
 */
public final class CynoVioLog {

    /**
     * Warnings and errors print until debug mode lowers the level.
     */
    private static volatile int logLevel = Log.WARN;

    private CynoVioLog() {
    }

    /**
     * Sets the lowest level that is printed.
     *
     * @param level android.util.Log level, e.g. 3 (DEBUG) or 5 (WARN)
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static boolean isLoggable(int level) {
        return level >= logLevel;
    }

    public static void d(@NonNull String tag, @Nullable String msg) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(@NonNull String tag, @Nullable String msg) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(@NonNull String tag, @Nullable String msg) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(@NonNull String tag, @Nullable String msg) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
