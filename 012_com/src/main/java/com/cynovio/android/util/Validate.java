package com.cynovio.android.util;

import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Argument and thread checks.
 */
public final class Validate {

    private Validate() {
    }

    /**
     * @throws IllegalArgumentException if the object is null
     */
    public static void notNull(@Nullable Object object, @Nullable String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException if the string is null or empty
     */
    public static void notNullOrEmpty(@Nullable String string, @Nullable String message) {
        if (string == null || string.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnUiThread() {
        runningOnUiThread("This method should be called from the UI thread.");
    }

    /**
     * @throws IllegalStateException if the current thread is not the main (UI) thread
     */
    public static void runningOnUiThread(@Nullable String message) {
        if (!isUiThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningNotOnUiThread() {
        runningNotOnUiThread("This method should be called from the worker thread.");
    }

    /**
     * @throws IllegalStateException if the current thread is the main (UI) thread
     */
    public static void runningNotOnUiThread(@Nullable String message) {
        if (isUiThread()) {
            throw new IllegalStateException(message);
        }
    }

    private static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
