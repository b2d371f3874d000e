/*
 * Creates the store's IapService. newService copies the app key, listener and service zone from an
 * IapConfiguration into a Builder. Builder.build then checks them and returns a
 * OneStoreIapServiceImpl bound to the context.
 */
package com.cynovio.android.iap.onestore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

public abstract class OneStoreIapService implements IapService {

    static OneStoreIapService newService(@NonNull IapConfiguration config) {
        // The configuration's service zone replaces the REAL default even when it is null, in
        // which case the value reaches the service zone check in build.
        return new Builder(config.getContext())
                .setAppKey(config.getAppKey())
                .setPurchasesUpdatedListener(
                        config.getPurchasesUpdatedListener())
                .setServiceZone(config.getServiceZone())
                .build();
    }

    public static class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private PurchasesUpdatedListener purchasesUpdatedListener;
        @Nullable
        private ServiceZone serviceZone;

        /**
         * The service zone starts as REAL, so callers may skip setServiceZone; the app key and the
         * listener have no default.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            this.serviceZone = ServiceZone.REAL;
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public OneStoreIapService build() {
            // The checks run app key, listener, then service zone; the context is not checked.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(this.serviceZone, "Service zone cannot be null.");

            return new OneStoreIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }
}
