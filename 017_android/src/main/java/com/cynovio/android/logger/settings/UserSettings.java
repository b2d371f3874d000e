package com.cynovio.android.logger.settings;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.List;

/**
 * 사용자가 설정한 Logger 설정 데이터이다.
 */
public class UserSettings extends BaseSettings {

    private static final String NAME = "User";

    /**
     * This is private so that instances come only from Builder. Fields the Builder never sets keep
     * these values, which match DefaultSettings.
     */
    private UserSettings() {
        super(NAME);

        // Builder에서 설정하지 않은 항목의 기본값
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

    /**
     * 사용자 Logger Settings를 만들기 위한 {@link Builder}를 반환한다.
     *
     * @return 사용자 {@code LoggerSettings}의 builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone, @NonNull String appKey) {
        // no operation.
    }

    /**
     * 사용자 Logger 설정을 만들기 위한 Builder Class 이다.
     */
    public static class Builder {

        /**
         * Each Builder holds one instance. build() returns this same object every time, so setters
         * called after build() change settings that were already handed out.
         */
        private UserSettings settings = new UserSettings();

        /**
         * 일반 로그 전송 여부를 설정한다.
         *
         * @param enabledNormalLog 일반 로그 전송 여부
         * @return this
         */
        @NonNull
        public Builder setEnabledNormalLog(boolean enabledNormalLog) {
            settings.enabledNormalLog = enabledNormalLog;
            return this;
        }

        /**
         * 세션 로그 전송 여부를 설정한다.
         *
         * @param enabledSessionLog 세션 로그 전송 여부
         * @return this
         */
        @NonNull
        public Builder setEnabledSessionLog(boolean enabledSessionLog) {
            settings.enabledSessionLog = enabledSessionLog;
            return this;
        }

        /**
         * 크래시 로그 전송 여부를 설정한다.
         *
         * @param enabledCrashLog 크래시 로그 전송 여부
         * @return this
         */
        @NonNull
        public Builder setEnabledCrashLog(boolean enabledCrashLog) {
            settings.enabledCrashLog = enabledCrashLog;
            return this;
        }

        /**
         * 로그 레벨 필터링 활성화 여부를 설정한다.
         *
         * @param enabledLogLevelFilter 로그 레벨 필터링 활성화 여부
         * @return this
         */
        @NonNull
        public Builder setEnabledLogLevelFilter(boolean enabledLogLevelFilter) {
            settings.enabledLogLevelFilter = enabledLogLevelFilter;
            return this;
        }

        /**
         * 로그 타입 필터링 활성화 여부를 설정한다.
         *
         * @param enabledLogTypeFilter 로그 타입 필터링 활성화 여부
         * @return this
         */
        @NonNull
        public Builder setEnabledLogTypeFilter(boolean enabledLogTypeFilter) {
            settings.enabledLogTypeFilter = enabledLogTypeFilter;
            return this;
        }

        /**
         * 중복 로그 필터링 활성화 여부를 설정한다.
         *
         * @param enabledDuplicateLogFilter 중복 로그 필터링 활성화 여부
         * @return this
         */
        @NonNull
        public Builder setEnabledDuplicateLogFilter(boolean enabledDuplicateLogFilter) {
            settings.enabledDuplicateLogFilter = enabledDuplicateLogFilter;
            return this;
        }

        /**
         * 필터 로그 레벨을 설정한다.
         *
         * @param filterLogLevel 필터 로그 레벨
         * @return this
         */
        @NonNull
        public Builder setFilterLogLevel(LogLevel filterLogLevel) {
            // null is accepted here and replaced by the default level in build().
            settings.filterLogLevel = filterLogLevel;
            return this;
        }

        /**
         * 필터 로그 타입 목록을 설정한다.
         *
         * @param filterLogTypes 필터 로그 타입 목록
         * @return this
         */
        @NonNull
        public Builder setFilterLogTypes(List<String> filterLogTypes) {
            // The list is stored as given rather than copied, and build() leaves a null list as
            // null.
            settings.filterLogTypes = filterLogTypes;
            return this;
        }

        /**
         * 중복 로그 전송 필터 만료 시간을 설정한다. 최소 2초이다. (2 미만의 값으로 설정 시 2초로 설정)
         *
         * @param duplicateLogExpireTime 중복 로그 전송 필터 만료 시간 (최소 2초)
         * @return this
         */
        @NonNull
        public Builder setDuplicateLogExpireTime(@IntRange(from = 2) long duplicateLogExpireTime) {
            // @IntRange is only a lint hint. Values below 2 are stored here as given and raised to
            // 2 in build().
            settings.duplicateLogExpireTime = duplicateLogExpireTime;
            return this;
        }


        /**
         * Insights 활성화 여부를 설정한다.
         *
         * @param enabledNetworkInsights Insights 활성화 여부
         * @return this
         */
        @NonNull
        public Builder setEnabledNetworkInsights(boolean enabledNetworkInsights) {
            settings.enabledNetworkInsights = enabledNetworkInsights;
            return this;
        }

        /**
         * Insights URL 목록을 설정한다.
         *
         * @param networkInsightsUrls Insights URL 목록
         * @return this
         */
        @NonNull
        public Builder setNetworkInsightsUrls(@Nullable List<String> networkInsightsUrls) {
            // null is kept, and PreferencesSettings.save() then writes no URL key for it.
            settings.networkInsightsUrls = networkInsightsUrls;
            return this;
        }

        /**
         * 설정된 값에 따라 로그 설정을 생성한다.
         *
         * @return 사용자 로그 설정
         */
        @NonNull
        public UserSettings build() {
            // Only the level and the expire time are normalized here; both lists are left exactly
            // as set.
            if (settings.filterLogLevel == null) {
                settings.filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
            }

            // For example, 0 or -5 becomes 2, while 3 stays 3.
            if (settings.duplicateLogExpireTime < 2) {
                settings.duplicateLogExpireTime = 2;
            }

            return settings;
        }
    }
}
