package com.cynovio.android.crash;

/**
 * Watches for one kind of crash and reports it through a {@link CrashLogger}.
 */
public interface CrashReporter {
    /**
     * Starts watching.
     */
    void start();
}
