package com.cynovio.android.iap.amazon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

/**
 * The in-app purchase service of the Amazon Appstore.
 */
public abstract class AmazonIapService implements IapService {

    /**
     * Makes the service for the store code AMAZON; IapServices calls it by reflection.
     */
    @NonNull
    static AmazonIapService newService(@NonNull IapConfiguration configuration) {
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    public static class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private PurchasesUpdatedListener listener;
        @Nullable
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public AmazonIapService build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(listener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new AmazonIapServiceImpl(context, appKey, listener, serviceZone);
        }
    }
}
