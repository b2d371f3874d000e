/*
 * Single process-wide manager that sends log reads, writes and removals for each project key to a
 * FileLogStorage in the app's files directory. All operations run on one single-thread executor,
 * so storage calls for every project execute one at a time in submission order. The blocking
 * methods wait on a Future and wrap task failures in LogStorageException. The async methods report
 * through callbacks that run on the executor thread. Storages are created on first use and cached
 * per project key, and the migration runner is called just before each one is created.
 */
package com.cynovio.android.logger.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.logger.BulkData;
import com.pridalio.android.logger.LogMigrationRunner;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LogStorageManager {
    @NonNull
    private final Map<String, LogStorage> storages = new ConcurrentHashMap<>();

    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * For example, "[files dir]/cynovio/logger/abc" for project key "abc".
     */
    private static final String PATH_FORMAT = "%1$s/cynovio/logger/%2$s";

    public interface WriteCallback {
        void onResult(@Nullable Exception e);
    }

    public interface ReadCallback {
        void onResult(@Nullable BulkData bulkData, @Nullable Exception e);
    }

    public interface RemoveCallback {
        void onResult(boolean result);
    }

    private LogStorageManager() {
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class, and class
     * initialization makes that step thread-safe.
     */
    private static class InstanceHolder {
        private static final LogStorageManager INSTANCE = new LogStorageManager();
    }

    @NonNull
    public static LogStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Returns the [files directory]/cynovio/logger/[project key] path.
    @NonNull
    private static String getStoragePath(@NonNull Context context, @NonNull String projectKey) {
        File filesDirectory = context.getFilesDir();
        return String.format(PATH_FORMAT, filesDirectory.getAbsolutePath(), projectKey);
    }

    @NonNull
    @WorkerThread
    private synchronized LogStorage getStorage(@NonNull final Context context,
                                               @NonNull final String projectKey) {
        LogStorage storage = null;
        // The method is synchronized, so this lookup and the put below cannot interleave with
        // another caller and create two storages for one key.
        if (storages.containsKey(projectKey)) {
            storage = storages.get(projectKey);
        }

        if (storage == null) {
            // Runs only when no storage is cached for the key, and before the FileLogStorage
            // constructor creates the directory and loads its existing .tlog files.
            LogMigrationRunner.runMigration(context, projectKey);
            storage = new FileLogStorage(getStoragePath(context, projectKey));
            storages.put(projectKey, storage);
        }

        return storage;
    }

    @Nullable
    @WorkerThread
    public BulkData read(@NonNull final Context context,
                         @NonNull final String projectKey) throws InterruptedException, LogStorageException {
        Callable<BulkData> callable = new Callable<BulkData>() {
            @Override
            public BulkData call() throws Exception {
                return getStorage(context, projectKey).poll();
            }
        };

        Future<BulkData> future = executor.submit(callable);
        try {
            // Waits for this task and every task queued before it; poll gives null when the
            // storage has no file left to read.
            return future.get();
        } catch (ExecutionException e) {
            // Wraps the exception thrown by poll or getStorage; an InterruptedException raised
            // while waiting passes through unwrapped.
            throw new LogStorageException(e);
        }
    }

    public void readAsync(@NonNull final Context context,
                          @NonNull final String projectKey,
                          @NonNull final ReadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BulkData bulkData = getStorage(context, projectKey).poll();
                    // If the callback itself throws after a successful poll, the catch below calls
                    // it a second time with that exception.
                    callback.onResult(bulkData, null);
                } catch (Exception e) {
                    callback.onResult(null, e);
                }
            }
        });
    }

    @WorkerThread
    public void write(@NonNull final Context context,
                      @NonNull final String projectKey,
                      @NonNull final BulkData bulkData) throws InterruptedException, LogStorageException {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Appends to the last log file when both the file and the estimated batch size are
                // under the limit, otherwise writes a new file named by the data's UUID.
                getStorage(context, projectKey).add(bulkData);
                return null;
            }
        };

        Future<Void> future = executor.submit(callable);

        // Waits for the computation to complete, and retrieves its result.
        try {
            future.get();
        } catch (ExecutionException e) {

            // Throw an exception if an exception is thrown during the computation.
            throw new LogStorageException(e);
        }
    }

    public void writeAsync(@NonNull final Context context,
                           @NonNull final String projectKey,
                           @NonNull final BulkData bulkData,
                           @NonNull final WriteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getStorage(context, projectKey).add(bulkData);
                    // As in readAsync, an exception thrown by this success callback is caught and
                    // delivered to the same callback as a failure.
                    callback.onResult(null);
                } catch (Exception e) {
                    callback.onResult(e);
                }
            }
        });
    }

    @WorkerThread
    public boolean remove(@NonNull final Context context,
                          @NonNull final String projectKey,
                          @NonNull final BulkData bulkData) throws InterruptedException, LogStorageException {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deletes the file named from the data's UUID; it returns false rather than
                // throwing if the file is missing or cannot be deleted.
                return getStorage(context, projectKey).remove(bulkData);
            }
        };

        Future<Boolean> future = executor.submit(callable);

        // Waits for the computation to complete, and retrieves its result.
        try {
            return future.get();
        } catch (ExecutionException e) {

            // Throw an exception if an exception is thrown during the computation.
            throw new LogStorageException(e);
        }
    }

    public void removeAsync(@NonNull final Context context,
                            @NonNull final String projectKey,
                            @NonNull final BulkData bulkData,
                            @NonNull final RemoveCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // There is no try/catch here because remove reports failure through its boolean
                // result.
                boolean result = getStorage(context, projectKey).remove(bulkData);
                callback.onResult(result);
            }
        });
    }
}
