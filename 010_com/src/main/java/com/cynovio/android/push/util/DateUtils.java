package com.cynovio.android.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DateUtils() {
    }

    /**
     * Reads an ISO 8601 date-time with an offset ("Z", "+09:00" or "+0900"), with or without
     * milliseconds, e.g. "2024-03-01T12:00:00.000+09:00". Returns null for null or other text.
     */
    @Nullable
    public static Date dateFromIso8601String(@Nullable String text) {
        if (text == null) {
            return null;
        }
        String date = text.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        String pattern = date.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date in UTC, e.g. "2024-03-01T03:00:00.000Z".
     */
    @NonNull
    public static String toStringFromUtcTime(@NonNull Date date) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
