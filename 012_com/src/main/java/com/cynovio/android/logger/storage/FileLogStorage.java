package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.logger.BulkData;
import com.cynovio.android.logger.LogData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * <p>A log storage that uses files as storage.
 * <p>File in the log storage is structured as follows :
 * <code>
 * [storage directory]/[file name].[extension]
 * </code>
 * <p>File name is uuid and extension is ".tlog".
 */
class FileLogStorage implements LogStorage {

    /**
     * A file extension of log file.
     */
    private static final String EXTENSION = ".tlog";

    /**
     * Maximum number of files in storage.
     */
    private static final int MAX_FILE_COUNT = 100;

    /**
     * Maximum file size.
     */
    private static final long MAX_FILE_SIZE = 20 * 1024;

    /**
     * Component storage directory.
     */
    @NonNull
    private final File directory;

    /**
     * Storage log files, sorted by path.
     */
    @NonNull
    private final LogFileDeque logFiles;

    /**
     * A failed mkdirs is only printed; the listing below then finds no files.
     */
    FileLogStorage(@NonNull String path) {
        directory = new File(path);

        // Check if the directory is exists.
        // If not, create it.
        if (!directory.exists() && !directory.mkdirs()) {
            System.out.println("Failed to create log storage directory.");
        }

        LogFileList fileList = new LogFileList(directory, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The extension check ignores case, so "X.TLOG" is loaded too.
                return name.toLowerCase().endsWith(EXTENSION);
            }
        });

        logFiles = new LogFileDeque(fileList);
    }

    @NonNull
    private String getFilePath(@NonNull UUID uuid) {
        // For example, "<dir>/<uuid>.tlog".
        return directory.getAbsolutePath() + File.separator + uuid + EXTENSION;
    }

    @VisibleForTesting
    static long estimateSize(@NonNull BulkData bulkData) {
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            for (LogData logData : bulkData) {
                objectOutputStream.writeObject(logData);
            }
            return byteArrayOutputStream.toByteArray().length;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return MAX_FILE_SIZE;
    }

    @Nullable
    @Override
    public synchronized BulkData poll() throws Exception {
        // The file is taken out of the deque but stays on disk until remove deletes it.
        final LogFile logFile = logFiles.pollFirst();
        if (logFile == null) {
            return null;
        }

        if (logFile.exists()) {
            final String fileName = logFile.getName();
            // Strips the last extension; "abc.tlog" becomes "abc". The remainder must parse as a
            // UUID, or the file is skipped and left on disk.
            String fileNameWithoutExtension = fileName.replaceFirst("[.][^.]+$", "");

            try {
                return new BulkData(UUID.fromString(fileNameWithoutExtension), logFile.getLogDataList());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (logFiles.isEmpty()) {
            return null;
        }

        // Retries with the next file. Recursion depth grows with the number of missing or
        // unparsable files in a row.
        return poll();
    }

    @Override
    public synchronized void add(@NonNull BulkData bulkData) throws Exception {
        String filePath = getFilePath(bulkData.getUuid());
        LogFile logFile = new LogFile(filePath);

        // A file already present for this uuid is not rewritten; it is only queued again.
        if (!logFile.exists()) {
            LogFile lastLogFile = logFiles.peekLast();
            // Both checks are made separately, so the combined file can pass the limit. For
            // example, 20000 + 10000 gives 30000 bytes. Data appended here is later polled under
            // the last file's uuid, so remove with this bulkData's uuid finds no file.
            if (lastLogFile != null && lastLogFile.exists() && lastLogFile.length() < MAX_FILE_SIZE &&
                    estimateSize(bulkData) < MAX_FILE_SIZE) {
                // Write the BulkData object to the last log file.
                // If the log file is less than MAX_FILE_SIZE and the BulkData object is less than
                // MAX_FILE_SIZE.
                lastLogFile.saveBulkData(bulkData, true);
                return;
            }

            logFile.saveBulkData(bulkData, false);
        }

        logFiles.addLast(logFile);

        // Remove the first file if the number of files is over the limit.
        if (logFiles.size() > MAX_FILE_COUNT) {
            final File oldestFile = logFiles.removeFirst();
            if (oldestFile.exists() && !oldestFile.delete()) {
                System.out.println("Failed to delete file.");
            }
        }
    }

    @Override
    public synchronized boolean remove(@NonNull BulkData bulkData) {
        String filePath = getFilePath(bulkData.getUuid());
        File file = new LogFile(filePath);
        // Only the file is deleted; its deque entry stays until poll reaches it and skips it
        // because exists() is false.
        return file.delete();
    }

    @Override
    public int size() {
        // Counts every entry in the directory, not only queued ".tlog" files. This runs without
        // the storage lock.
        File[] files = directory.listFiles();
        return (files == null) ? 0 : files.length;
    }
}
