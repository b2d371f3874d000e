/*
 * Holds every logger setting value in package-private fields and exposes them through plain
 * LoggerSettings getters, leaving update to subclasses. Subclasses in this package fill the fields
 * directly, either in their constructors or, for ConsoleSettings, after a remote fetch. copyFrom
 * replaces all of the fields at once from another settings object, and toString renders them as a
 * fixed multi-line report.
 */
package com.cynovio.android.logger.settings;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogLevel;

import java.util.List;

/**
 * {@code LoggerSettings}의 기본 구현 클래스이다.
 */
abstract class BaseSettings implements LoggerSettings {

    /**
     * The only private field; it is set by the constructor and otherwise changed only through
     * copyFrom, so it names whichever source last supplied the values.
     */
    private String name;

    /**
     * Stays null until a subclass assigns it, in which case toString prints "null".
     */
    String apiVersion = null;

    /**
     * Package-private so same-package subclasses and UserSettings.Builder can write these without
     * setters; the getters below return them unchanged.
     */
    boolean enabledNormalLog;
    boolean enabledSessionLog;
    boolean enabledCrashLog;

    boolean enabledLogLevelFilter;
    boolean enabledLogTypeFilter;
    boolean enabledDuplicateLogFilter;

    /**
     * The value fields are stored independently of their enable flags above, so a disabled filter
     * can still carry a level, list or expire time.
     */
    LogLevel filterLogLevel;
    /**
     * May be null, for example when a stored preferences entry had no filterLogTypes key; the
     * getter and toString pass the null through.
     */
    List<String> filterLogTypes;
    long duplicateLogExpireTime;

    boolean enabledNetworkInsights;
    List<String> networkInsightsUrls;

    BaseSettings(@NonNull String name) {
        this.name = name;
    }

    /**
     * Overwrites every field, name included, from the given settings, so after ConsoleSettings
     * falls back to stored or default values its getName reports that source's name rather than
     * "Console". The lists are assigned exactly as the getters return them, with no copy made
     * here.
     */
    void copyFrom(@NonNull LoggerSettings settings) {
        this.name = settings.getName();
        this.apiVersion = settings.getApiVersion();
        this.enabledNormalLog = settings.isEnabledNormalLog();
        this.enabledSessionLog = settings.isEnabledSessionLog();
        this.enabledCrashLog = settings.isEnabledCrashLog();
        this.enabledLogLevelFilter = settings.isEnabledLogLevelFilter();
        this.enabledLogTypeFilter = settings.isEnabledLogTypeFilter();
        this.enabledDuplicateLogFilter = settings.isEnabledDuplicateLogFilter();
        this.filterLogLevel = settings.getFilterLogLevel();
        this.filterLogTypes = settings.getFilterLogTypes();
        this.duplicateLogExpireTime = settings.getDuplicateLogExpireTime();
        this.enabledNetworkInsights = settings.isEnabledNetworkInsights();
        this.networkInsightsUrls = settings.getNetworkInsightsUrls();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isEnabledNormalLog() {
        return enabledNormalLog;
    }

    @Override
    public boolean isEnabledSessionLog() {
        return enabledSessionLog;
    }

    @Override
    public boolean isEnabledCrashLog() {
        return enabledCrashLog;
    }

    @Override
    public boolean isEnabledLogLevelFilter() {
        return enabledLogLevelFilter;
    }

    @Override
    public boolean isEnabledLogTypeFilter() {
        return enabledLogTypeFilter;
    }

    @Override
    public boolean isEnabledDuplicateLogFilter() {
        return enabledDuplicateLogFilter;
    }

    @Override
    public LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public List<String> getFilterLogTypes() {
        return filterLogTypes;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isEnabledNetworkInsights() {
        return enabledNetworkInsights;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        return networkInsightsUrls;
    }

    /**
     * 로그 설정 데이터 정보에 대한 문자열을 반환한다.
     *
     * @return 로그 설정 데이터 정보 문자열
     */
    @Override
    public String toString() {
        // Dashed separators group each enable flag with its related value; lists print through
        // their own toString and null fields print as "null".
        StringBuilder sb = new StringBuilder();

        sb.append("========================= Logger Settings =========================\n")
                .append("Name: ").append(name).append("\n")

                .append("-------------------------------------------------------------------\n")
                .append("ApiVersion: ").append(apiVersion).append("\n")

                .append("-------------------------------------------------------------------\n")
                .append("Enabled Normal Log: ").append(enabledNormalLog).append("\n")
                .append("Enabled Session Log: ").append(enabledSessionLog).append("\n")
                .append("Enabled Crash Log: ").append(enabledCrashLog).append("\n")

                .append("-------------------------------------------------------------------\n")
                .append("Enabled Log Level Filter: ").append(enabledLogLevelFilter).append("\n")
                .append("Filter Log Level: ").append(filterLogLevel).append("\n")

                .append("-------------------------------------------------------------------\n")
                .append("Enabled Log Type Filter: ").append(enabledLogTypeFilter).append("\n")
                .append("Filter Log Types: ").append(filterLogTypes).append("\n")

                .append("-------------------------------------------------------------------\n")
                .append("Enabled Duplicate Log Filter: ").append(enabledDuplicateLogFilter).append("\n")
                .append("Duplicated Log Expired Time: ").append(duplicateLogExpireTime).append("\n")

                .append("-------------------------------------------------------------------\n")
                .append("Enabled Network Insights: ").append(enabledNetworkInsights).append("\n")
                .append("NetworkInsights Urls: ").append(networkInsightsUrls).append("\n")

                .append("===================================================================\n");
        return sb.toString();
    }
}
