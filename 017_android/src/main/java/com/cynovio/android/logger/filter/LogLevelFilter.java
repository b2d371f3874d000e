/*
 * Denies logs whose level reports lower priority than a configurable threshold, DEBUG by default,
 * returning 1 to deny and 0 to allow.
 */
package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

public class LogLevelFilter extends LogFilter {

    private static final String NAME = "LogLevelFilter";
    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEBUG;

    @NonNull
    private LogLevel level;

    /**
     * The name and enabled flag go to LogFilter; the public constructor uses the fixed name and
     * the DEBUG threshold.
     */
    LogLevelFilter(@NonNull String name, @NonNull LogLevel logLevel,
                   boolean enabled) {
        super(name, enabled);
        this.level = logLevel;
    }

    LogLevelFilter(@NonNull LogLevel logLevel, boolean enabled) {
        this(NAME, logLevel, enabled);
    }

    public LogLevelFilter(boolean enabled) {
        this(NAME, DEFAULT_LEVEL, enabled);
    }

    /**
     * A new threshold takes effect on the next filter call.
     */
    public void setLevel(@NonNull LogLevel level) {
        this.level = level;
    }

    @NonNull
    LogLevel getLevel() {
        return level;
    }

    @Override
    public int filter(@NonNull LogData data) {
        LogLevel level = data.getLogLevel();

        // A log without a level passes, and this check runs even before the enabled check.
        if (level == null) {
            return 0;
        }

        if (!isEnabled()) {
            return 0;
        }

        if (level.isLessPriorityThan(this.level)) { // If less priority, deny log.
            return 1;
        }

        return 0;
    }
}
