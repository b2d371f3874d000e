package com.cynovio.android.util;

import androidx.annotation.Nullable;

public final class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * @return true if both are null, or a.equals(b)
     */
    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
