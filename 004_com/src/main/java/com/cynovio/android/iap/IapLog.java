package com.cynovio.android.iap;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

/**
 * Log output of the IAP modules, through the SDK's log level.
 */
public final class IapLog {

    private IapLog() {
    }

    public static void d(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.d(tag, msg);
    }

    public static void d(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        CynoVioLog.d(tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void i(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.i(tag, msg);
    }

    public static void w(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.w(tag, msg);
    }

    public static void e(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.e(tag, msg);
    }

    public static void e(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        CynoVioLog.e(tag, msg, tr);
    }
}
