package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * 로그를 전송하는 인터페이스이다.
 *
 */
interface LogSender {

    /**
     * {@link LoggingData}를 전송한다.
     *
     * @param data   전송할 로그 데이터
     *
     * @return   로그 전송에 대한 result
     *
     * @throws LoggingException   로그 전송할 수 없을 경우 발생
     */
    @WorkerThread
    @NonNull
    LogResponse send(@NonNull LoggingData data) throws LoggingException;

    class LogSenderFactory {
        /**
         * {@link LogSender} 객체를 생성한다.
         *
         * @return 생성된 {@link LogSender} 객체
         */
        public LogSender create() {
            // Every call returns a new HttpLogSender, so instances are never shared between
            // callers of create().
            return new HttpLogSender();
        }
    }

}
