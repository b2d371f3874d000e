/*
 * Builds a SESSION-type log entry at level NONE whose data carries the session id under SessionID;
 * build() checks the id with Validate.notNull before construction.
 */
package com.cynovio.android.crash.session;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

public class SessionLogEntry extends LogEntry {
    private SessionLogEntry(@NonNull Builder builder) {
        // The base entry gets a fresh transaction id and createTime from LogEntry's builder, then
        // the copy constructor copies its data map before SessionID is added.
        super(LogEntry.newBuilder()
                .setLogType("SESSION")
                .setLogLevel(LogLevel.NONE)
                .setLogMessage("SESSION")
                .build());

        setData("SessionID", builder.sessionId);
    }

    public static final class Builder {
        private String sessionId;

        public Builder setSessionId(@NonNull String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionLogEntry build() {
            Validate.notNull(sessionId, "Session id cannot be null.");
            return new SessionLogEntry(this);
        }
    }
}
