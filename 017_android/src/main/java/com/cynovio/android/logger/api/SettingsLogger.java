/*
 * Gates the settings request and response traces behind a static flag, off until setEnabled(true)
 * is called, and sends enabled messages to the debug log.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;

public class SettingsLogger {

    private static boolean enabled = false;

    private SettingsLogger() {
    }

    public static void setEnabled(boolean enabled) {
        SettingsLogger.enabled = enabled;
    }

    public static void log(@NonNull String tag, @NonNull String message) {
        if (enabled) {
            CynoVioLog.d(tag, message);
        }
    }
}
