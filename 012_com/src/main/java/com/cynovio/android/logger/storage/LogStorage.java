package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.BulkData;

/**
 * Log File Storage.
 */
public interface LogStorage {

    /**
     * Gets the log data of the first log file from this storage.
     * <p>The file is taken out of this storage.
     *
     * @return log data.
     */
    @Nullable
    BulkData poll() throws Exception;

    /**
     * Add log data to this storage.
     *
     * @param chunkData log data.
     * @throws Exception On file write error.
     */
    void add(@NonNull BulkData chunkData) throws Exception;

    /**
     * Remove log file with the given data.
     *
     * @param chunkData log data.
     * @return {@code true} if the log file has been removed, otherwise {@code false}.
     */
    boolean remove(@NonNull BulkData chunkData);

    /**
     * Returns the number of log files in this storage.
     *
     * @return the number of log files.
     */
    int size();
}
