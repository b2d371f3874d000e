package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 로그 전송 실패. 결과 코드는 LoggingResult 의 RESULT_* 값이다.
 */
public class LoggingException extends Exception {

    @NonNull
    private final LoggingResult result;

    public LoggingException(int code, @Nullable String message) {
        super(message);
        this.result = new LoggingResult(code, message);
    }

    public LoggingException(int code, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.result = new LoggingResult(code, message);
    }

    @NonNull
    public LoggingResult getResult() {
        return result;
    }
}
