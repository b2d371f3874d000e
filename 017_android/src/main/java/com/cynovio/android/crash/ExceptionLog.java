package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;

import java.util.Map;

/**
 * A log of an exception: a {@link LogEntry} with the crash style, the symbol method, the dump
 * data and the session ID.
 */
public class ExceptionLog extends LogEntry {

    /**
     * Copies the entry's data and user fields.
     */
    protected ExceptionLog(@NonNull LogEntry log) {
        super(log);
    }

    public static class Builder {
        private final LogEntry.Builder entry = LogEntry.newBuilder();
        @Nullable
        private String crashStyle;
        @Nullable
        private String crashSymbolMethod;
        @Nullable
        private String crashDumpData;
        @Nullable
        private String sessionId;

        public Builder setLogType(String logType) {
            entry.setLogType(logType);
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            entry.setLogLevel(logLevel);
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            entry.setLogMessage(logMessage);
            return this;
        }

        public Builder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public Builder setCrashSymbolMethod(String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        public Builder setCrashDumpData(String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return this;
        }

        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            entry.setTransactionId(transactionId);
            return this;
        }

        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            entry.setUserFields(userFields);
            return this;
        }

        public ExceptionLog build() {
            ExceptionLog log = new ExceptionLog(entry.build());
            log.setData("CrashStyle", crashStyle);
            log.setData("SymMethod", crashSymbolMethod);
            log.setData("dmpData", crashDumpData);
            if (sessionId != null) {
                log.setData("SessionID", sessionId);
            }
            return log;
        }
    }
}
