/*
 * Moves a project's log files from toast/logger under the app files directory into cynovio/logger.
 * execute builds both paths through resolveLogDir, lists the matching files and creates the target
 * directory. For each file it reads the stored records through ObjectsFile, converts them with
 * convertLogs, writes them to a file of the same name in the target, then deletes the source. The
 * run stops early if the source directory is absent or can't be listed, or if the target directory
 * can't be created.
 */
package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.logger.storage.ObjectsFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies a project's old toast log files into the cynovio layout under the app files directory.
 */
class LogFileMigrator implements MigrationTask {

    private static final String TAG = "LogFileMigrator";

    private static final String TOAST_PATH_FORMAT = "%1$s/toast/logger/%2$s";

    private static final String CYNOVIO_PATH_FORMAT = "%1$s/cynovio/logger/%2$s";

    /**
     * Matched after lowercasing the file name, so a name ending in .TLOG also qualifies.
     */
    private static final String LOG_FILE_EXTENSION = ".tlog";

    @NonNull
    private final Context context;
    @NonNull
    private final String projectKey;

    public LogFileMigrator(@NonNull Context context, @NonNull String projectKey) {
        this.context = context;
        this.projectKey = projectKey;
    }

    /**
     * Builds a new list holding one cynovio LogData per input record, in the same order; an empty
     * input gives an empty list.
     */
    @NonNull
    private static List<com.cynovio.android.logger.LogData> convertLogs(@NonNull List<LogData> logDataList) {
        List<com.cynovio.android.logger.LogData> list = new ArrayList<>();
        for (LogData logData : logDataList) {
            list.add(new com.cynovio.android.logger.LogData(logData));
        }
        return list;
    }

    /**
     * Any IOException or ClassNotFoundException from ObjectsFile reaches the catch in execute,
     * which logs it for that file.
     */
    @NonNull
    private static List<LogData> readLogs(@NonNull File file) throws IOException, ClassNotFoundException {
        return new ObjectsFile<LogData>(file).getObjects();
    }

    private static void writeLogs(@NonNull File file, @NonNull List<com.cynovio.android.logger.LogData> logDataList) throws IOException, ClassNotFoundException {
        new ObjectsFile<com.cynovio.android.logger.LogData>(file).saveObjects(logDataList, false);
    }

    /**
     * Returns null when the path is missing, isn't a directory, is unreadable, or listFiles fails.
     * Otherwise it returns the matching files, possibly none, as a fixed-size list.
     */
    @Nullable
    private static List<File> listLogFiles(@NonNull File dir) {
        if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
            return null;
        }

        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith(LOG_FILE_EXTENSION);
            }
        });
        if (files == null) {
            return null;
        }
        return Arrays.asList(files);
    }

    @NonNull
    private static String toastLogDir(@NonNull Context context, @NonNull String projectKey) {
        return resolveLogDir(context, TOAST_PATH_FORMAT, projectKey);
    }

    @NonNull
    private static String cynovioLogDir(@NonNull Context context, @NonNull String projectKey) {
        return resolveLogDir(context, CYNOVIO_PATH_FORMAT, projectKey);
    }

    /**
     * Fills the format with the absolute files directory and the project key. For example, key abc
     * with the toast format yields <filesDir>/toast/logger/abc.
     */
    @NonNull
    private static String resolveLogDir(@NonNull Context context,
                                        @NonNull String pathFormat,
                                        @NonNull String projectKey) {
        File fileDir = context.getFilesDir();
        return String.format(pathFormat, fileDir.getAbsolutePath(), projectKey);
    }

    // Moves the old toast log files into the cynovio log directory, deleting each source file afterwards.
    @Override
    @WorkerThread
    public void execute() {
        File toastLogDir = new File(toastLogDir(context, projectKey));
        if (!toastLogDir.exists()) {
            return;
        }

        // A null list means the directory couldn't be read or listed, so nothing is migrated and
        // nothing is deleted.
        List<File> fileList = listLogFiles(toastLogDir);
        if (fileList == null) {
            return;
        }

        // mkdirs also returns false when creation fails, and that case ends the run the same way.
        File nhnLogDir = new File(cynovioLogDir(context, projectKey));
        // mkdirs returns false when the directory already exists, so files move only while the
        // cynovio directory is absent.
        if (!nhnLogDir.mkdirs()) {
            return;
        }

        // A failure on one file is logged and the loop goes on, so one unreadable file doesn't
        // stop the others.
        for (File file : fileList) {
            try {
                List<LogData> logDataList = readLogs(file);
                List<com.cynovio.android.logger.LogData> newLogDatList = convertLogs(logDataList);

                File newFile = new File(nhnLogDir, file.getName());
                writeLogs(newFile, newLogDatList);
            } catch (Exception e) {
                CynoVioLog.e(TAG, "An error occurred during log migration.", e);
            }

            // Deletion sits outside the try, so the source is removed whether or not its copy was
            // written. A failed delete is only logged.
            if (!file.delete()) {
                CynoVioLog.e(TAG, "Failed to delete file.");
            }
        }

    }
}
