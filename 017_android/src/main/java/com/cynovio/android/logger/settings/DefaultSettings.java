/*
 * Supplies fixed built-in settings for when neither the console nor stored preferences yield
 * values; update does nothing, so these values stay as the constructor set them.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;

/**
 * 기본 Logger 설정 데이터이다.
 */
public class DefaultSettings extends BaseSettings {

    private static final String NAME = "Default";

    /**
     * 기본 {@code LoggerSettings}를 생성한다.
     */
    public DefaultSettings() {
        super(NAME);

        // Remote에 설정이 없을 경우의 Default 값
        this.apiVersion = "0.0.0";

        this.enabledNormalLog = true;
        this.enabledSessionLog = true;
        this.enabledCrashLog = true;

        this.enabledLogLevelFilter = false;
        this.enabledLogTypeFilter = false;
        this.enabledDuplicateLogFilter = false;

        this.filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
        this.filterLogTypes = DEFAULT_FILTER_LOG_TYPES;

        this.duplicateLogExpireTime = 2;

        this.enabledNetworkInsights = false;
        this.networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone, @NonNull String appKey) {
        // no operation.
    }
}
