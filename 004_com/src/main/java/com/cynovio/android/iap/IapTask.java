package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.function.BiConsumer;

/**
 * One step of a store service. {@link #execute(BiConsumer)} runs it on the calling thread;
 * {@link IapTaskExecutor} runs it on a worker thread.
 *
 * @param <T> type of the task's value
 */
public abstract class IapTask<T> {

    @Nullable
    public abstract T call() throws IapException;

    /**
     * Runs {@link #call()} and hands the callback SUCCESS and the value, or the failure's result and
     * null.
     */
    public void execute(@NonNull BiConsumer<IapResult, T> callback) {
        IapResult result;
        T value = null;
        try {
            value = call();
            result = IapResults.SUCCESS;
        } catch (IapException e) {
            result = e.getResult();
        }
        callback.accept(result, value);
    }
}
