/*
 * Gates debug output behind one process-wide flag: log forwards to CynoVioLog.d only after
 * setEnabled(true), and the flag starts false, so nothing is printed by default.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;

public class DebugLog {

    private static boolean enabled = false;

    private DebugLog() {
        // NOP
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void log(@NonNull String tag, @NonNull String message) {
        if (enabled) {
            CynoVioLog.d(tag, message);
        }
    }

}
