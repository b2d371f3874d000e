/*
 * Replays events left in a legacy on-disk queue through the current analytics sender. migrate
 * returns at once when the queue file is absent. Otherwise it wraps the file in a FileQueue and
 * hands it to a background thread. That thread opens the queue, reads each record as a
 * Java-serialized legacy event, converts and sends it, then closes and deletes the file.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.analytics.util.FileQueue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Analytics Event Migrator
 *
 * <p>
 * Sends the events left in the legacy analytics queue file through the current analytics API.
 */
public class AnalyticsEventMigrator {
    private static final String TAG = "AnalyticsEventMigrator";

    /**
     * Resolved against the app's internal files directory in migrate.
     */
    private static final String QUEUE_PATH = "toast/push/analytics-queue";
    private static final int BUFFER_SIZE = 20 * 1024;

    /**
     * Start the migration of events left in the legacy queue file.
     *
     * @param context Context.
     */
    public void migrate(@NonNull Context context) {
        // Queue file created by the legacy SDK.
        final File queuedEventFile = new File(context.getFilesDir(), QUEUE_PATH);

        // If no queue file exists, there is nothing to migrate.
        if (!queuedEventFile.exists()) {
            return;
        }

        // The thread keeps this context after migrate returns, so it stores the application
        // context rather than the caller's, which may be a short-lived component.
        context = context.getApplicationContext();

        final FileQueue queueFile = new FileQueue(queuedEventFile, BUFFER_SIZE, true);
        final QueueMigrationThread queueMigrationThread = new QueueMigrationThread(context, queueFile);
        queueMigrationThread.start();
    }

    private static class QueueMigrationThread extends Thread {
        @NonNull
        private final Context context;
        @NonNull
        private final FileQueue queueFile;

        public QueueMigrationThread(@NonNull Context context, @NonNull FileQueue queueFile) {
            this.context = context;
            this.queueFile = queueFile;
        }

        @Override
        public void run() {
            try {
                queueFile.open();

                while (!queueFile.isEmpty()) {
                    // A record that cannot be read, cast or converted, or whose send throws, is
                    // only logged, so one bad record does not stop the loop.
                    try {
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(queueFile.poll());
                        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        AnalyticsEvent event = (AnalyticsEvent) objectInputStream.readObject();

                        CynoVioPushAnalytics.sendEvent(context, AnalyticsEventConverter.convert(context, event));
                    } catch (IOException | ClassNotFoundException | RuntimeException e) {
                        PushLog.e(TAG, "Failed to send event");
                    }
                }

                queueFile.close();

                // Reached only when open, the loop and close finish without an IOException;
                // otherwise the outer catch skips this delete and the file stays, so a later
                // migrate call finds it again.
                if (!queueFile.getFile().delete()) {
                    PushLog.e(TAG, "Failed to delete toast analytics event queue file.");
                }
            } catch (IOException e) {
                PushLog.e(TAG, "An error occurred during analytics event migration.", e);
            }
        }
    }
}
