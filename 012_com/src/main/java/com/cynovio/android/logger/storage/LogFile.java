package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.BulkData;
import com.cynovio.android.logger.LogData;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 로그 목록을 담는 .tlog 파일
 */
class LogFile extends ObjectsFile<LogData> {

    private static final long serialVersionUID = 1L;

    LogFile(@NonNull String path) {
        super(path);
    }

    LogFile(@NonNull File file) {
        super(file);
    }

    @NonNull
    List<LogData> getLogDataList() throws IOException, ClassNotFoundException {
        return getObjects();
    }

    void saveBulkData(@NonNull BulkData bulkData, boolean append) throws IOException, ClassNotFoundException {
        saveObjects(bulkData, append);
    }
}
