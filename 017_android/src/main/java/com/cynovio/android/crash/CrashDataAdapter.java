package com.cynovio.android.crash;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Gives the user fields sent with a crash log, asked at the time of the crash.
 */
public interface CrashDataAdapter {
    @Nullable
    Map<String, Object> getUserFields();
}
