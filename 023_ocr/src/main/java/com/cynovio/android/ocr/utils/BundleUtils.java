/*
 * Reads a required string from a Bundle, throwing IllegalStateException that names the key when
 * the value is absent or null.
 */
package com.cynovio.android.ocr.utils;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class BundleUtils {

    @NonNull
    public static String requireString(
            @NonNull Bundle bundle,
            @NonNull String key) {
        String value;
        value = bundle.getString(key);
        if (value != null) {
            return value;
        }

        throw new IllegalStateException("The value of \"" + key + "\" cannot be null.");
    }
}
