package com.cynovio.android.unity.core;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs plugin work on the UI thread for callers on Unity's own thread.
 */
public final class Dispatcher {

    private Dispatcher() {
    }

    /**
     * Runs the work on the UI thread and waits for it; what the work throws is thrown here.
     */
    public static void postSync(@NonNull Runnable runnable) throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (RuntimeException) e.getCause();
        }
    }
}
