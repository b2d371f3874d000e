package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Crash 로그 객체입니다.
 *
 */
public class CrashLog extends ExceptionLog {
    /**
     * Level is always FATAL. Every string except session ID and user fields must be non-empty,
     * which is enforced by Builder.build().
     */
    protected CrashLog(@NonNull String logType, @NonNull String logMessage, @NonNull String crashStyle, @NonNull String crashSymbolMethod, @NonNull String crashDumpData, @NonNull String transactionId, @Nullable String sessionId, @Nullable Map<String, Object> userFields) {
        super(new ExceptionLog.Builder()
                .setLogType(logType)
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(logMessage)
                .setCrashStyle(crashStyle)
                .setCrashSymbolMethod(crashSymbolMethod)
                .setCrashDumpData(crashDumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * Wraps an existing ExceptionLog as is, without the Builder checks.
     */
    CrashLog(@NonNull ExceptionLog exceptionLog) {
        super(exceptionLog);
    }

    /**
     * {@code CrashLog} 인스턴스를 생성하는 빌더 클래스입니다.
     *
     */
    public static final class Builder {
        /**
         * All fields start as null and the setters do no checks. A missing or empty value is
         * caught only in build().
         */
        @Nullable
        private String logType;
        @Nullable
        private String logMessage;
        @Nullable
        private String crashStyle;
        @Nullable
        private String crashSymbolMethod;
        @Nullable
        private String crashDumpData;
        @Nullable
        private String transactionId;
        @Nullable
        private String sessionId;
        @Nullable
        private Map<String, Object> userFields;

        /**
         * 로그 타입을 설정합니다.
         *
         * @param logType 로그 타입
         * @return 현재 객체
         */
        public Builder setLogType(@NonNull String logType) {
            this.logType = logType;
            return this;
        }

        /**
         * 로그 메시지를 설정합니다.
         *
         * @param logMessage 로그 메시지
         * @return 현재 객체
         */
        public Builder setLogMessage(@NonNull String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        /**
         * Crash 스타일을 설정합니다.
         *
         * @param crashStyle Crash 스타일
         * @return 현재 객체
         */
        public Builder setCrashStyle(@NonNull String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        /**
         * Crash 심볼 매칭 방법을 설정합니다.
         *
         * @param crashSymbolMethod Crash 심볼 매칭 방법
         * @return 현재 객체
         */
        public Builder setCrashSymbolMethod(@NonNull String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        /**
         * 덤프 데이터를 설정합니다.
         *
         * @param crashDumpData 덤프 데이터
         * @return 현재 객체
         */
        public Builder setCrashDumpData(@NonNull String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return this;
        }

        /**
         * 트랜잭션 ID 를 설정합니다.
         *
         * @param transactionId 트랜잭션 ID
         * @return 현재 객체
         */
        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * 세션 ID 를 설정합니다.
         *
         * @param sessionId 세션 ID
         * @return 현재 객체
         */
        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * 사용자 필드를 설정합니다.
         *
         * @param userFields 사용자 필드
         * @return 현재 객체
         */
        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * 지금까지 설정한 정보를 이용해서 {@link CrashLog} 객체를 생성합니다.
         *
         * @return {@link CrashLog} 객체
         */
        public CrashLog build() {
            // Checks run in this order, so when several values are missing, the first one listed
            // is the one reported.
            Validate.notNullOrEmpty(this.logType, "Log type cannot be null or empty.");
            Validate.notNullOrEmpty(this.logMessage, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(this.crashStyle, "Crash style cannot be null or empty.");
            Validate.notNullOrEmpty(this.crashSymbolMethod, "Crash symbol method cannot be null or empty.");
            Validate.notNullOrEmpty(this.crashDumpData, "Crash dump data cannot be null or empty.");
            // The transaction ID is required because NhnCrashLogger matches the send result
            // against it to release the waiting sender.
            Validate.notNullOrEmpty(this.transactionId, "Transaction ID cannot be null or empty.");

            // Session ID and user fields are passed through unchecked and may be null.
            return new CrashLog(this.logType, this.logMessage, this.crashStyle, this.crashSymbolMethod, this.crashDumpData, this.transactionId, this.sessionId, this.userFields);
        }
    }
}
