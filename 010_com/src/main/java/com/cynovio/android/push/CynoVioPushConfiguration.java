package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

import java.util.Locale;

/**
 * The settings of push: the app key, the server ({@link #SERVICE_TYPE_PUSH} or
 * {@link #SERVICE_TYPE_NOTIFICATION_HUB}), its zone, and the country and language sent with the
 * token (the device's locale unless set).
 */
public class CynoVioPushConfiguration {
    public static final String SERVICE_TYPE_PUSH = "PUSH";
    public static final String SERVICE_TYPE_NOTIFICATION_HUB = "NOTIFICATION_HUB";

    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String serviceType;
    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final String country;
    @NonNull
    private final String language;

    private CynoVioPushConfiguration(@NonNull Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        serviceType = builder.serviceType;
        serviceZone = builder.serviceZone;
        country = builder.country;
        language = builder.language;
    }

    @NonNull
    Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getServiceType() {
        return serviceType;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    public static class Builder {
        private final Context context;
        private final String appKey;
        private String serviceType = SERVICE_TYPE_PUSH;
        private ServiceZone serviceZone = ServiceZone.REAL;
        private String country = Locale.getDefault().getCountry();
        private String language = Locale.getDefault().getLanguage();

        public Builder(@NonNull Context context, @NonNull String appKey) {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }

        @NonNull
        public Builder setServiceType(@NonNull String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public Builder setCountry(@NonNull String country) {
            this.country = country;
            return this;
        }

        @NonNull
        public Builder setLanguage(@NonNull String language) {
            this.language = language;
            return this;
        }

        @NonNull
        public CynoVioPushConfiguration build() {
            return new CynoVioPushConfiguration(this);
        }
    }
}
