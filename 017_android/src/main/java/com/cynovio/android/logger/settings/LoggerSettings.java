package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.Collections;
import java.util.List;

/**
 * Logger settings: which log kinds are sent, the filters and network insights.
 */
public interface LoggerSettings {

    LogLevel DEFAULT_FILTER_LOG_LEVEL = LogLevel.DEBUG;
    List<String> DEFAULT_FILTER_LOG_TYPES = Collections.emptyList();
    List<String> DEFAULT_NETWORK_INSIGHTS_URLS = Collections.emptyList();

    String getName();

    String getApiVersion();

    boolean isEnabledNormalLog();

    boolean isEnabledSessionLog();

    boolean isEnabledCrashLog();

    boolean isEnabledLogLevelFilter();

    boolean isEnabledLogTypeFilter();

    boolean isEnabledDuplicateLogFilter();

    LogLevel getFilterLogLevel();

    List<String> getFilterLogTypes();

    /**
     * In seconds.
     */
    long getDuplicateLogExpireTime();

    boolean isEnabledNetworkInsights();

    List<String> getNetworkInsightsUrls();

    /**
     * Brings the settings up to date for a project; called on a worker thread.
     */
    void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone, @NonNull String appKey);
}
