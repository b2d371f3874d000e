package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of log files, sorted by file name.
 */
class LogFileList extends AbstractList<LogFile> {

    /**
     * List of log file.
     */
    private final List<LogFile> logFiles = new ArrayList<>();

    /**
     * Init with log directory path.
     */
    LogFileList(@NonNull String logDirectoryPath) {
        this(new File(logDirectoryPath));
    }

    /**
     * Init with the log directory.
     *
     * @param logDirectory Log directory.
     */
    private LogFileList(@NonNull File logDirectory) {
        this(logDirectory, null);
    }

    /**
     * Init with log directory path and file filter.
     */
    LogFileList(@NonNull String logDirectoryPath, @Nullable FilenameFilter filter) {
        this(new File(logDirectoryPath), filter);
    }

    /**
     * Init with the log directory and file filter.
     *
     * @param logDirectory Log directory.
     * @param filter       File filter.
     */
    LogFileList(@NonNull File logDirectory, @Nullable FilenameFilter filter) {
        // Loading and sorting happen once, so the list is a snapshot. Later changes in the
        // directory are not reflected.
        loadFiles(logDirectory, filter);
        sortFiles();
    }

    /**
     * Load log files from the directory.
     *
     * @param logDirectory Log directory.
     */
    private void loadFiles(@NonNull File logDirectory, @Nullable FilenameFilter filter) {
        // A missing, non-directory or unreadable directory gives an empty list rather than an
        // exception.
        if (!logDirectory.exists() || !logDirectory.isDirectory() || !logDirectory.canRead()) {
            return;
        }

        File[] logFiles = (filter != null) ? logDirectory.listFiles(filter) : logDirectory.listFiles();
        for (File logFile : logFiles) {
            this.logFiles.add(new LogFile(logFile));
        }
    }

    /**
     * Sort log files by file name.
     */
    private void sortFiles() {
        if (isEmpty()) {
            return;
        }

        // Names are compared with String.compareTo, which is case-sensitive and lexicographic, so
        // "B.tlog" sorts before "a.tlog". Names within one directory are unique, so no two entries
        // compare equal.
        Collections.sort(logFiles, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file1.getName().compareTo(file2.getName());
            }
        });
    }

    @Override
    public int size() {
        return logFiles.size();
    }

    @Override
    public LogFile get(int position) {
        return logFiles.get(position);
    }
}
