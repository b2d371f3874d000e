/*
 * Provides one shared single-thread executor and a per-key once-per-calendar-day gate. Last run
 * times are stored as milliseconds in encrypted preferences under the caller's key. isDue compares
 * the local calendar day of that time with today's. All work shares one thread, so tasks run one
 * at a time in submission order. A once-per-day task records its time only after it has finished.
 */
package com.cynovio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.SecurePreferences;
import com.cynovio.android.util.Validate;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manages scheduled background tasks.
 */
public class ScheduledJobManager {

    private static class InstanceHolder {
        private static final ScheduledJobManager INSTANCE = new ScheduledJobManager();
    }

    /**
     * Times are stored.
     */
    private static final String PREFERENCES_NAME = "com.pridalio.ScheduledJob.Preferences";

    // The preferences.
    @Nullable
    private SecurePreferences preferences;

    // The background executor.
    @Nullable
    private ScheduledExecutorService executor;

    /**
     * Instance creation is prohibited.
     */
    private ScheduledJobManager() {
    }

    /**
     * Returns the singleton instance.
     * @return The singleton instance.
     */
    public static ScheduledJobManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the background executor.
     * @return The background executor.
     */
    @NonNull
    private synchronized ScheduledExecutorService getExecutor() {
        // Created on first use under the instance monitor and not shut down here. With a single
        // thread, background tasks never overlap.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        Validate.notNull(executor, "Background executor cannot be null.");
        return executor;
    }

    /**
     * Returns {@link Context#getSharedPreferences(String, int)} encrypted.
     * @param context The Context
     * @return The Shared Preferences encrypted.
     */
    @NonNull
    private synchronized SecurePreferences getPreferences(@NonNull Context context) {
        if (preferences == null) {
            preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }

        return preferences;
    }

    /**
     * Sets the last run time.
     * @param context The Context.
     * @param key The key about the time that will be saved.
     * @param time The time is milliseconds since January 1, 1970.
     */
    private void setLastRunTime(@NonNull Context context, @NonNull String key, long time) {
        // Stored under the caller's key, so each key keeps its own independent day record.
        getPreferences(context).putLong(key, time);
    }

    /**
     * Returns the last run time.
     * @param context The Context.
     * @param key The key about the time that will be saved.
     * @return The time is milliseconds since January 1, 1970.
     */
    private long getLastRunTime(@NonNull Context context, @NonNull String key) {
        // Default 0 means never run: its start of day falls on the epoch's date, which differs
        // from today, so the job is due.
        return getPreferences(context).getLong(key, 0);
    }

    /**
     * Create and execute a periodic action that becomes enabled first after the given initial delay,
     * and subsequently with the given delay between the termination of one execution and the commencement of the next.
     * If any execution of the task encounters an exception, subsequent executions are suppressed.
     * Otherwise, the task will only terminate via cancellation or termination of the executor.
     * @param runnable The job that is performed periodically.
     * @param initialDelay The time to delay first execution.
     * @param delay The delay between the termination of one execution and the commencement of the next.
     * @param unit The time unit of the initialDelay and delay parameters.
     */
    void schedule(@NonNull Runnable runnable, int initialDelay, int delay, @NonNull TimeUnit unit) {
        // Periodic jobs share the single thread, so a long run delays every queued execute and
        // runOncePerDay task.
        getExecutor().scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
    }

    /**
     * Executes command in the background.
     * @param runnable The task that will execute.
     */
    void execute(@NonNull Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * Returns the start of the day.
     * @param millis The timestamp in milliseconds.
     * @return The start of the day.
     */
    private static long startOfDay(long millis) {
        // Uses the default time zone, so the boundary is local midnight. For example, a run at
        // 23:50 and a check at 00:10 fall on different days, and the job is due again after 20
        // minutes.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Executes a runnable once per day.
     * @param context The context.
     * @param key The key for the last run record.
     * @param scheduledRunnable The runnable.
     */
    void runOncePerDay(@NonNull final Context context, @NonNull final String key, @NonNull final Runnable scheduledRunnable) {
        if (!isDue(context, key)) {
            return;
        }

        // The time is saved only after the task completes. If scheduledRunnable throws,
        // setLastRunTime is skipped and the job stays due for a later call.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                scheduledRunnable.run();
                setLastRunTime(context, key, System.currentTimeMillis());
            }
        });
    }

    /**
     * Returns whether the job is due.
     * @param context The context.
     * @param key The key for the last run record.
     * @return {@code true} if the job is due, {@code false} otherwise.
     */
    boolean isDue(@NonNull Context context, @NonNull String key) {
        long lastRunTime = getLastRunTime(context, key);
        // Compares with inequality rather than ordering, so a last run dated on any other day
        // counts as due, including one later than today after a clock change.
        return startOfDay(lastRunTime) != startOfDay(System.currentTimeMillis());
    }
}
