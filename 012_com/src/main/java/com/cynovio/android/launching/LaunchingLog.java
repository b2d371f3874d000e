/*
 * Gates debug output on a static flag that starts false, so messages reach CynoVioLog.d only after
 * setEnabled(true).
 */
package com.cynovio.android.launching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

public class LaunchingLog {
    public static boolean enabled;

    /**
     * Enables/Disables a logging.
     *
     * @param isEnabled enables logging
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * The message is dropped silently while the flag is false.
     */
    public static void logDebug(@NonNull String TAG, @Nullable String message) {
        if (enabled) {
            CynoVioLog.d(TAG, message);
        }
    }
}
