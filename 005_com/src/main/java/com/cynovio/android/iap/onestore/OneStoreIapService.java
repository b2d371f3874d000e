package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.Validate;

/**
 * OneStore IAP service.
 */
public abstract class OneStoreIapService implements IapService {

    /**
     * Listener which receives the result of update or install flow.
     */
    public interface UpdateListener {
        /**
         * Called to notify the result.
         *
         * @param result result of the operation.
         */
        void onUpdateResult(@NonNull IapResult result);
    }

    /**
     * Listener which receives the result of login flow.
     */
    public interface LoginListener {
        /**
         * Called to notify the result.
         *
         * @param result result of the operation.
         */
        void onLoginResult(@NonNull IapResult result);
    }

    /**
     * Creates new instance of {@link OneStoreIapService}.
     *
     * @param configuration in-app purchase configuration
     * @return in-app purchase service
     */
    static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        // Values come straight from the configuration, so a configuration without an app key or
        // purchases listener fails in build() with the Validate error, not here.
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * Shows the login dialog provided by OneStore SDK.
     *
     * @param activity Activity
     * @param listener Listener
     */
    abstract void launchLoginFlow(@NonNull Activity activity, @NonNull LoginListener listener);

    /**
     * Shows the update or install dialog provided by OneStore SDK.
     *
     * @param activity Activity
     * @param listener Listener
     */
    abstract void launchUpdateOrInstallFlow(@NonNull Activity activity, @NonNull UpdateListener listener);

    /**
     * Builder class for {@link OneStoreIapService}.
     */
    public static class Builder {
        /**
         * Only the context is fixed at construction; the other fields stay settable until build()
         * and are checked there.
         */
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
        @Nullable
        private ServiceZone serviceZone;

        /**
         * Constructor of {@link OneStoreIapService.Builder}.
         *
         * @param context Application context.
         */
        public Builder(@NonNull Context context) {
            this.context = context;

            // The zone defaults to REAL, so build() passes the zone check even when setServiceZone
            // is never called.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Sets application key.
         *
         * @param appKey Application key.
         * @return Builder
         */
        public OneStoreIapService.Builder setAppKey(@NonNull String appKey) {
            // Stored without checks; null or empty is rejected only in build().
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the service zone.<br>
         * Default value is {@link ServiceZone#REAL}.
         *
         * @param serviceZone Service zone
         * @return Builder
         */
        public OneStoreIapService.Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Overrides the REAL default; passing null despite the annotation makes build() fail.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets the <code>IapService.PurchasesUpdatedListener</code> invoked when the purchase transaction state is changed.<br>
         * This is mandatory parameter on using in-app purchase.
         *
         * @param listener Listener
         * @return Builder
         */
        public OneStoreIapService.Builder setPurchasesUpdatedListener(
                @NonNull IapService.PurchasesUpdatedListener listener) {
            // Required: build() rejects a builder where this was never set.
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Creates new instance of {@link OneStoreIapService}.
         *
         * @return {@link OneStoreIapService}
         */
        public OneStoreIapService build() {
            // Checks run in this order, so with several values missing only the app key error is
            // reported.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Every OneStoreIapService created by this builder, including through newService, is a
            // OneStoreIapServiceImpl.
            return new OneStoreIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }
}
