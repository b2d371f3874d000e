/*
 * Contract for one migration step, run through execute on a worker thread.
 */
package com.pridalio.android.logger;

import androidx.annotation.WorkerThread;

public interface MigrationTask {
    @WorkerThread
    void execute();
}
