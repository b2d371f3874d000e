package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Posts work to the main (UI) thread. The runnable is always posted, never run synchronously,
 * even when called from the UI thread.
 */
public final class UiThreadHelper {

    private static volatile Handler handler;

    private UiThreadHelper() {
    }

    @NonNull
    private static Handler getHandler() {
        Handler h = handler;
        if (h == null || h.getLooper() != Looper.getMainLooper()) {
            h = new Handler(Looper.getMainLooper());
            handler = h;
        }
        return h;
    }

    public static void runOnUiThread(@NonNull Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void runOnUiThreadDelayed(@NonNull Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
