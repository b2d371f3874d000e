package com.cynovio.android.util;

import androidx.annotation.NonNull;

import java.util.TimeZone;

public final class TimeZoneUtil {

    private TimeZoneUtil() {
    }

    /**
     * @return the ID of the default time zone, e.g. "Asia/Seoul"
     */
    @NonNull
    public static String getId() {
        return TimeZone.getDefault().getID();
    }
}
