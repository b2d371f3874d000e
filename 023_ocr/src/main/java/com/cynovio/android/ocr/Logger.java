/*
 * Wraps android.util.Log in static per-level helpers that all funnel into one private log method.
 * That method drops any priority below a fixed threshold, prefixes the rest with "[OCR] ", adds a
 * throwable's stack trace on a new line, and prints under the caller's tag.
 */
package com.cynovio.android.ocr;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Logger {
    /**
     * Android priorities rise from VERBOSE to ASSERT, the highest, so the VERBOSE, INFO, DEBUG and
     * ERROR calls made here all fail isLoggable and print nothing.
     */
    private static final int minLogPriority = Log.ASSERT;

    static boolean isLoggable(int level) {
        return level >= minLogPriority;
    }

    public static void v(@NonNull String tag, @NonNull String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void i(@NonNull String tag, @NonNull String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void d(@NonNull String tag, @NonNull String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void e(@NonNull String tag, @NonNull String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    @SuppressWarnings("SameParameterValue")
    private static void log(int level, String tag, String msg, Throwable tr) {
        if (!isLoggable(level)) {
            return;
        }

        String s = "[OCR] ";

        // A null message leaves just the prefix rather than appending the text "null".
        if (msg != null) {
            s += msg;
        }

        if (tr != null) {
            s += '\n' + Log.getStackTraceString(tr);
        }

        Log.println(level, tag, s);
    }
}
