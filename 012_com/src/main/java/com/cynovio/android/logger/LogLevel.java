package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 로그 레벨. 선언 순서가 우선순위이다 (NONE 이 가장 낮고 FATAL 이 가장 높다).
 */
public enum LogLevel {
    NONE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL;

    /**
     * 문자열을 로그 레벨로 바꾼다. 알 수 없는 값이면 기본값을 반환한다.
     */
    public static LogLevel toLevel(@Nullable String level, @Nullable LogLevel defaultLevel) {
        if (level != null) {
            for (LogLevel value : values()) {
                if (value.name().equalsIgnoreCase(level)) {
                    return value;
                }
            }
        }
        return defaultLevel;
    }

    public boolean isLessPriorityThan(@NonNull LogLevel level) {
        return ordinal() < level.ordinal();
    }
}
