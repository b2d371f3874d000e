package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

/**
 * The project of {@link CynoVioLogger}: its key, service zone and whether crashes are reported.
 */
public class CynoVioLoggerConfiguration {

    private final String projectKey;
    private final ServiceZone serviceZone;
    private final boolean enabledCrashReporter;

    private CynoVioLoggerConfiguration(@NonNull Builder builder) {
        this.projectKey = builder.projectKey;
        this.serviceZone = builder.serviceZone;
        this.enabledCrashReporter = builder.enabledCrashReporter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProjectKey() {
        return projectKey;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public boolean isEnabledCrashReporter() {
        return enabledCrashReporter;
    }

    public static class Builder {
        private String projectKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        private boolean enabledCrashReporter = true;

        private Builder() {
        }

        public Builder setProjectKey(@NonNull String projectKey) {
            this.projectKey = projectKey;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setEnabledCrashReporter(boolean enabledCrashReporter) {
            this.enabledCrashReporter = enabledCrashReporter;
            return this;
        }

        public CynoVioLoggerConfiguration build() {
            Validate.notNullOrEmpty(projectKey, "Project key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new CynoVioLoggerConfiguration(this);
        }
    }
}
