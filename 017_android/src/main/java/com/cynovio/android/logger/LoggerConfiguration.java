package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.util.Validate;

/**
 * What {@link LoggerManager#newLogger} needs for one project: its app key, service zone and the
 * settings that pick its filters.
 */
public class LoggerConfiguration {

    private final String appKey;
    private final ServiceZone serviceZone;
    private final LoggerSettings settings;

    private LoggerConfiguration(@NonNull Builder builder) {
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.settings = builder.settings;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public LoggerSettings getSettings() {
        return settings;
    }

    /**
     * The log collector's cloud environment (LoggingUrl): the public cloud.
     */
    @NonNull
    public String getCloudEnvironment() {
        return "PUBLIC";
    }

    public static class Builder {
        private String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        private LoggerSettings settings;

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setSettings(@NonNull LoggerSettings settings) {
            this.settings = settings;
            return this;
        }

        public LoggerConfiguration build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(settings, "Settings cannot be null.");
            return new LoggerConfiguration(this);
        }
    }
}
