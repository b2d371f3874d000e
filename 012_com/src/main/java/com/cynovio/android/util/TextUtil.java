package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TextUtil {

    private TextUtil() {
    }

    /**
     * @return true if the text is null or has length 0
     */
    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * @return the string, or "" when it is null
     */
    @NonNull
    public static String emptyStringIfNull(@Nullable String string) {
        return string == null ? "" : string;
    }
}
