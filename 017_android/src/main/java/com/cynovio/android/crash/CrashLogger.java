package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * Sends a crash to the server as a crash log.
 */
public interface CrashLogger {
    void sendCrashData(@NonNull CrashReport crashData);
}
