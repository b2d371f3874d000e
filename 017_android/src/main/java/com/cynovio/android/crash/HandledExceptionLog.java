package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 핸들링되는 예외(Handled exception) 로그 객체입니다.
 * 핸들링된 예외 로그 객체를 생성하기 위해서 {@link HandledExceptionLog.Builder}를 사용해야 합니다.
 *
 */
public class HandledExceptionLog extends ExceptionLog {
    /**
     * Only Builder calls this, after validation. Log type, level, crash style and symbol method
     * are fixed here, so a handled exception uses the crash format but carries no transaction ID.
     */
    private HandledExceptionLog(@NonNull String logMessage, @NonNull String crashDumpData, @Nullable String sessionId, @Nullable Map<String, Object> userFields) {
        super(new ExceptionLog.Builder()
                .setLogType("HANDLED")
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(logMessage)
                .setCrashStyle("android-java")
                .setCrashSymbolMethod("proguard")
                .setCrashDumpData(crashDumpData)
                .setSessionId(sessionId)
                .setUserFields(userFields)
                .build()
        );
    }

    /**
     * {@code HandledExceptionLog} 인스턴스를 생성하는 빌더 클래스입니다.
     *
     */
    public static final class Builder {
        /**
         * All fields start as null and the setters do no checks. Only message and dump data are
         * required by build(); session ID and user fields may stay null.
         */
        @Nullable
        private String message;
        @Nullable
        private String crashDumpData;
        @Nullable
        private String sessionId;
        @Nullable
        private Map<String, Object> userFields;

        /**
         * 로그 메시지를 설정 합니다.
         *
         * @param message 설정할 로그 메시지
         * @return 현재 객체
         */
        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        /**
         * Crash 덤프데이터를 설정합니다.
         *
         * @param crashDumpData 설정할 Crash 덤프데이터
         * @return 현재 객체
         */
        public Builder setCrashDumpData(@NonNull String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return this;
        }

        /**
         * 세션 ID 를 설정합니다.
         *
         * @param sessionId 설정할 세션 ID
         * @return 현재 객체
         */
        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * 사용자 필드를 설정 합니다.
         *
         * @param userFields 설정할 사용자 필드
         * @return 현재 객체
         */
        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * 지금까지 설정한 정보를 이용해서 {@code HandledExceptionLog} 객체를 생성합니다.
         *
         * @return {@code HandledExceptionLog} 객체
         */
        public HandledExceptionLog build() {
            // Fails the build when message or dump data is null or empty, including when the
            // setter was never called.
            Validate.notNullOrEmpty(message, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(crashDumpData, "Crash dump data cannot be null or empty.");
            return new HandledExceptionLog(message, crashDumpData, sessionId, userFields);
        }
    }
}
