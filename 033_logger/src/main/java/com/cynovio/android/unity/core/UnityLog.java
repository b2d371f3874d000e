package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

/**
 * The Unity plugins' log output, printed as the SDK's own ({@link CynoVioLog}).
 */
public final class UnityLog {

    private UnityLog() {
    }

    public static void d(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.d(tag, msg);
    }

    public static void e(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.e(tag, msg);
    }

    public static void e(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        CynoVioLog.e(tag, msg, tr);
    }
}
