package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.util.UiThreadHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time, in order, on one worker thread; each callback is called on the UI
 * thread.
 */
public class IapTaskExecutor {

    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public <T> void execute(@NonNull final IapTask<T> task, @NonNull final BiConsumer<IapResult, T> callback) {
        executor.execute(() -> task.execute((result, value) ->
                UiThreadHelper.runOnUiThread(() -> callback.accept(result, value))));
    }

    public void shutdownNow() {
        executor.shutdownNow();
    }
}
