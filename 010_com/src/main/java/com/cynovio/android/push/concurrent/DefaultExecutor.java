package com.cynovio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool of push's background work.
 */
public final class DefaultExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private DefaultExecutor() {
    }

    @NonNull
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
