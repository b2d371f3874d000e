/*
 * A single worker thread pulls tasks from a bounded queue and runs them one at a time, pausing so
 * that each cycle of waiting for a task, running it and pausing lasts at least the period (350 ms
 * by default). Callers hand tasks over with add, which throws once the queue is full, so they
 * check isFull first. With the default capacity of 1, at most one task waits while another runs.
 * start creates the worker thread if none exists and starts it. stop interrupts that thread,
 * forgets it and drops any pending tasks.
 */
package com.cynovio.android.ocr.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Implementation of document recognition scheduler.
 */
public class DocumentRecognitionSchedulerImpl implements DocumentRecognitionScheduler {
    private static final int DEFAULT_CAPACITY = 1;
    private static final int PERIOD_MILLIS = 350;
    @NonNull
    private static final String TAG = "OcrScheduler";

    private static void log(@NonNull String message) {}

    @NonNull
    private final BlockingQueue<Runnable> queue;
    private final long period;
    @Nullable
    private Thread worker;

    /**
     * Constructs {@link DocumentRecognitionSchedulerImpl}.
     */
    public DocumentRecognitionSchedulerImpl() {
        this(DEFAULT_CAPACITY, PERIOD_MILLIS);
    }

    /**
     * Constructs {@link DocumentRecognitionSchedulerImpl}.
     *
     * @param capacity Queue capacity.
     * @param period   Period of milliseconds.
     */
    DocumentRecognitionSchedulerImpl(int capacity, long period) {
        this.queue = new ArrayBlockingQueue<>(capacity);
        this.period = period;
    }

    @Override
    public void start() {
        if (worker == null) {
            worker = new Thread(new Worker());
        }
        worker.start();
    }

    @Override
    public void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        queue.clear();
    }

    @Override
    public void add(@NonNull Runnable runnable) {
        // Holding the queue's monitor stops two concurrent add calls from both passing the
        // capacity check; otherwise offer would return false and the task would be lost without an
        // error.
        synchronized (queue) {
            if (queue.remainingCapacity() == 0) {
                throw new IllegalStateException("Queue is full.");
            }
            queue.offer(runnable);
        }
    }

    @Override
    @Nullable
    public Runnable remove() {
        return queue.poll();
    }

    @Override
    public boolean isFull() {
        return queue.remainingCapacity() == 0;
    }

    /**
     * Worker.
     */
    private final class Worker implements Runnable {
        @NonNull
        private final Object lock = new Object();

        /**
         * The cycle is timed from startTime, which is taken before queue.take blocks, so time
         * spent waiting for a task also counts. For example, with a 350 ms period, 100 ms waiting
         * and 200 ms running, the wait is 50 ms. A zero startTime gives the full period.
         */
        private long computeWaitTime(long startTime) {
            if (startTime == 0L) {
                return period;
            }
            final long currTime = System.currentTimeMillis();
            return period + startTime - currTime;
        }

        @Override
        public void run() {
            long startTime;
            Runnable runnable;
            startTime = System.currentTimeMillis();
            try {
                // The loop ends only through InterruptedException, which stop triggers with
                // interrupt() while the thread is blocked in take or wait.
                while (true) {
                    runnable = queue.take();
                    log("Run (" + (System.currentTimeMillis() - startTime) + " ms)");
                    runnable.run();
                    final long waitTime = computeWaitTime(startTime);
                    if (waitTime > 0L) {
                        log("Wait (" + waitTime + " ms)");
                        // Nothing calls notify on this private lock, so the wait works as a sleep
                        // that stop can cut short.
                        synchronized (lock) {
                            lock.wait(waitTime);
                        }
                    }
                    startTime = System.currentTimeMillis();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
