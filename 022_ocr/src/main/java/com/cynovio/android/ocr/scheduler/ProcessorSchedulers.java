/*
 * Holds one scheduler for main work and one for IO. Both are fixed at construction and returned
 * unchanged by main() and io(). The no-argument constructor builds a MainScheduler and an
 * ExecutorServiceScheduler with eight IO threads. The two-argument constructor lets callers supply
 * their own schedulers.
 */
package com.cynovio.android.ocr.scheduler;

import androidx.annotation.NonNull;

/**
 * Implementation of schedulers.
 */
public class ProcessorSchedulers implements Schedulers {
    private static final int IO_THREAD_COUNT = 8;
    @NonNull
    private final Scheduler mainScheduler;
    @NonNull
    private final Scheduler ioScheduler;

    /**
     * Constructs {@link ProcessorSchedulers}.
     */
    public ProcessorSchedulers() {
        this(new MainScheduler(), new ExecutorServiceScheduler(IO_THREAD_COUNT));
    }

    /**
     * Constructs {@link ProcessorSchedulers}.
     * @param mainScheduler  Main scheduler.
     * @param ioScheduler     IO scheduler.
     */
    public ProcessorSchedulers(@NonNull Scheduler mainScheduler, @NonNull Scheduler ioScheduler) {
        this.mainScheduler = mainScheduler;
        this.ioScheduler = ioScheduler;
    }

    @NonNull
    @Override
    public Scheduler main() {
        return mainScheduler;
    }

    @NonNull
    @Override
    public Scheduler io() {
        return ioScheduler;
    }
}
