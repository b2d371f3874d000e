package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

/**
 * Log of the push module: every tag gets the "CynoVioPush:" prefix and goes to {@link CynoVioLog}.
 */
public final class PushLog {
    private static final String PREFIX = "CynoVioPush:";

    private PushLog() {
    }

    public static void d(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.d(PREFIX + tag, msg);
    }

    public static void i(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.i(PREFIX + tag, msg);
    }

    public static void w(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.w(PREFIX + tag, msg);
    }

    public static void e(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.e(PREFIX + tag, msg);
    }

    public static void e(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        CynoVioLog.e(PREFIX + tag, msg, tr);
    }
}
