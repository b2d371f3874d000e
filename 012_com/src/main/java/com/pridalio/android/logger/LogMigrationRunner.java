/*
 * Entry point that first calls Validate.runningNotOnUiThread, then runs the log file migration for
 * the given project key synchronously on the calling thread.
 */
package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.util.Validate;

public class LogMigrationRunner {
    @WorkerThread
    public static void runMigration(@NonNull Context context, @NonNull String projectKey) {
        Validate.runningNotOnUiThread();

        MigrationTask logFileMigrator = new LogFileMigrator(context, projectKey);
        logFileMigrator.execute();
    }
}
