package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

/**
 * 로그 필터. filter 가 1 을 반환하면 로그를 걸러낸다.
 */
public abstract class LogFilter {

    @NonNull
    private final String name;
    private boolean enabled;

    public LogFilter(@NonNull String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract int filter(@NonNull LogData data);
}
