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
 * The class for providing a service of ONE store in-app purchase.
 */
public abstract class OneStoreIapService implements IapService {

    /**
     * Creates a service.
     *
     * @param configuration The configuration to manage service.
     * @return A service object.
     */
    static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        // Values are copied straight from the configuration; a missing app key or listener fails
        // in build(), not here.
        return new Builder(configuration.getContext())
            .setAppKey(configuration.getAppKey())
            .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
            .setServiceZone(configuration.getServiceZone())
            .build();
    }

    /**
     * Launches a screen to log in ONE store.
     * <p/>
     * The launching flow is to open a screen for login.
     * The result is delivered to the given listener.
     *
     * @param activity The activity to open the login screen.
     * @param listener The listener for handling result.
     */
    abstract void launchLoginFlow(@NonNull Activity activity, @NonNull LoginFlowListener listener);

    /**
     * Launches a screen to update or install ONE store.
     * <p/>
     * The launching update flow is to open a screen for update or install.
     * The result is delivered to the given listener.
     *
     * @param activity The activity to open the update or install screen.
     * @param listener The listener for handling result.
     */
    abstract void launchUpdateOrInstallFlow(@NonNull Activity activity, @NonNull UpdateFlowListener listener);

    /**
     * {@link OneStoreIapService}'s builder.
     */
    public static class Builder {

        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
        @Nullable
        private ServiceZone serviceZone;

        /**
         * Constructor.
         *
         * @param context The application context.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            // The zone defaults to REAL, so build() succeeds without setServiceZone; a null passed
            // to setServiceZone later is rejected by build().
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Sets the app key which is provided by NHN Cloud.
         *
         * @param appKey The app key which is provided by NHN Cloud.
         * @return This {@link Builder} instance.
         */
        public Builder setAppKey(@NonNull String appKey) {
            // Stored unchecked; null or empty is rejected only when build() runs.
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the service zone to get a service.
         *
         * @param serviceZone The service zone.
         * @return This {@link Builder} instance.
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Overrides the REAL default set in the constructor.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Set the listener that the IAP service updates.
         *
         * @param purchasesUpdatedListener The listener that the IAP service updates.
         * @return This {@link Builder} instance.
         */
        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Creates {@link OneStoreIapService} object.
         *
         * @return The {@link OneStoreIapService} object.
         */
        public OneStoreIapService build() {
            // All checks run before construction, so an invalid builder never yields a service.
            // With several values missing, the app key message is reported first, then the
            // listener, then the zone.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // The service created is always OneStoreIapServiceImpl, built from exactly these four
            // values.
            return new OneStoreIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone);
        }
    }

    /**
     * Interface definition for a callback to be invoked when the update UI flow is finished.
     */
    public interface UpdateFlowListener {

        /**
         * Called when the update UI flow is finished.
         *
         * @param result The result of the update operation.
         */
        void onResult(@NonNull IapResult result);
    }

    /**
     * Interface definition for a callback to be invoked when the login UI flow is finished.
     */
    public interface LoginFlowListener {

        /**
         * Called when the login UI flow is finished.
         *
         * @param result The result of the login operation.
         */
        void onResult(@NonNull IapResult result);
    }
}
