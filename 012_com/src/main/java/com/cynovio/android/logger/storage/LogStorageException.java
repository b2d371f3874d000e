package com.cynovio.android.logger.storage;

/**
 * 로그 저장소 작업 실패
 */
public class LogStorageException extends Exception {

    public LogStorageException(Throwable cause) {
        super(cause);
    }
}
