package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

/**
 * Log output of the mobill clients, through the SDK's log level.
 */
public final class MobillLog {

    private MobillLog() {
    }

    public static void d(@NonNull String tag, @Nullable String msg) {
        CynoVioLog.d(tag, msg);
    }
}
