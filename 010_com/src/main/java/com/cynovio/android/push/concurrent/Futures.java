package com.cynovio.android.push.concurrent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class Futures {

    private Futures() {
    }

    /**
     * A future that is already done with the given value.
     */
    @NonNull
    public static <T> Future<T> immediate(@Nullable final T value) {
        FutureTask<T> future = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                return value;
            }
        });
        future.run();
        return future;
    }
}
