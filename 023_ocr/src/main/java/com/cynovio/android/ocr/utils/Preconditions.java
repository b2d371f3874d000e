/*
 * Static guards that throw on null, on null-or-empty strings, on the wrong thread or on a pending
 * interrupt; check methods only throw, while require methods also return the checked value for use
 * inside an expression.
 */
package com.cynovio.android.ocr.utils;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(@Nullable Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(
            @Nullable Object object,
            @Nullable Object errorMessage) {
        if (object == null) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
    }

    @NonNull
    public static <T> T requireNotNull(@Nullable T object) {
        if (object == null) {
            throw new NullPointerException();
        }

        return object;
    }

    @NonNull
    public static <T> T requireNotNull(
            @Nullable T object,
            @Nullable Object errorMessage) {
        if (object == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }

        return object;
    }

    public static void checkNotNullOrEmpty(@Nullable String object) {
        // Null and empty strings both raise IllegalArgumentException here, not
        // NullPointerException.
        if (object == null || object.isEmpty()) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotNullOrEmpty(
            @Nullable String object,
            @Nullable Object errorMessage) {
        if (object == null || object.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    @NonNull
    public static String requireNotNullOrEmpty(@Nullable String object) {
        if (object == null || object.isEmpty()) {
            throw new IllegalArgumentException();
        }

        return object;
    }

    @NonNull
    public static String requireNotNullOrEmpty(
            @Nullable String object,
            @Nullable Object errorMessage) {
        if (object == null || object.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }

        return object;
    }

    public static void checkMainThread(@Nullable Object errorMessage) {
        if (!isMainThread()) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static void checkNotMainThread(@Nullable Object errorMessage) {
        if (isMainThread()) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static void checkMainThread() {
        checkMainThread("This method should be called from the main thread");
    }

    public static void checkNotMainThread() {
        checkNotMainThread("This method should not be called from the main thread.");
    }

    private static boolean isMainThread() {
        // The current thread is the main thread when it is the one that owns the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void checkThreadInterrupted() throws InterruptedException {
        // Thread.interrupted() clears the interrupt flag, so when this throws the flag is already
        // reset and a second call returns normally.
        if (!Thread.interrupted()) {
            return;
        } else {
            throw new InterruptedException();
        }
    }
}
