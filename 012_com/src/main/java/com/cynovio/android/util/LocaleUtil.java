package com.cynovio.android.util;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * @return the country code of the default locale, e.g. "KR"; empty when the locale has none
     */
    @NonNull
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
