package com.cynovio.android.ocr.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Scheduler for document recognition.
 */
public interface DocumentRecognitionScheduler {

    /**
     * Starts.
     */
    void start();

    /**
     * Stops.
     */
    void stop();

    /**
     * Adds task.
     *
     * @param runnable Runnable.
     */
    void add(@NonNull Runnable runnable);

    /**
     * Remove runnable task.
     *
     * @return Runnable if exists, otherwise {@code null}.
     */
    @Nullable
    Runnable remove();

    /**
     * Returns whether the queue is full.
     *
     * @return {@code true} if the queue is full, otherwise {@code false}.
     */
    boolean isFull();
}
