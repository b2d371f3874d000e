package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * IAP API.
 */
@SuppressWarnings("unused")
public interface MobillApi {

    /**
     * Builds an instance of {@code MobillApi}.
     */
    @SuppressWarnings("unused")
    class MobillApiBuilder {
        /**
         * A class nested in an interface is implicitly public and static. Fields stay null until
         * their setters are called.
         */
        private String appKey;
        private String storeCode;
        private String packageName;
        /**
         * Defaults to REAL when setServiceZone is never called.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;

        /**
         * Sets the app key of the application.
         *
         * @param appKey App key
         * @return Instance of {@code MobillApiBuilder}.
         */
        public MobillApiBuilder setAppKey(@NonNull String appKey) {
            // No check here. Null or empty values are rejected only when build() runs.
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the store code.
         *
         * @param storeCode Appstore code
         * @return Instance of {@code MobillApiBuilder}.
         */
        public MobillApiBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Sets the package name of the application.
         *
         * @param packageName The package name of the application
         * @return Instance of {@code MobillApiBuilder}.
         */
        public MobillApiBuilder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone service zone
         * @return Instance of {@code MobillApiBuilder}.
         */
        public MobillApiBuilder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Passing null replaces the default, and build() then rejects it.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Creates an instance of {@code MobillApi} synchronously.
         *
         * @return An instance of {@code MobillApi}.
         */
        public MobillApi build() {
            // Checks run in this order, so only the first failing one is reported. Service zone
            // gets only a null check because it cannot be empty.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Each build() creates a new client from the current values; changing the builder
            // later does not affect clients already built. The blocking methods are marked
            // @WorkerThread and must run off the main thread. Each of them except
            // sendPurchaseEvent has an Async variant that reports through a callback whose data
            // argument is @Nullable.
            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }
    }

    /**
     * Gets the app key used for IAP.
     *
     * @return App key
     */
    @NonNull
    String getAppKey();

    /**
     * Gets the store code used for IAP.
     *
     * @return Store code
     */
    @NonNull
    String getStoreCode();

    /**
     * Gets the package name used for IAP.
     *
     * @return Package name
     */
    @NonNull
    String getPackageName();

    /**
     * Gets the service zone used for IAP.
     *
     * @return Service zone
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * Gets the URL of operation server.
     *
     * @return URL of operation server
     */
    @NonNull
    URL getUrl() throws MalformedURLException;

    /**
     * Creates a purchase object in advance to initiate the purchase. (Mobill v3)
     * After payment is complete, a verification operation must be performed using the {@code verifyReserved()} method.
     *
     * @param params A reservation parameter class instance.
     * @return        A purchase reservation information class instance.
     * @throws MobillException Exception occurred during reservation.
     */
    @WorkerThread
    @NonNull
    MobillReservation reserve(@NonNull ReservationParams params) throws MobillException;

    /**
     * Asynchronously creates a purchase object in advance to initiate the purchase. (Mobill v3)
     * After payment is complete, a verification operation must be performed using the {@code verifyReserved()} method.
     * After reservation operation is completed, the result is notified through the {@link ReservationCallback}.
     *
     * @param params   A reservation parameter class instance.
     * @param callback Callback class for reservation operation
     */
    void reserveAsync(@NonNull ReservationParams params, @NonNull ReservationCallback callback);

    /**
     * Gets the product status list. (Mobill v3)
     *
     * @param config A product status request parameter class instance
     * @return A product status list
     * @throws MobillException Exception occurred during product status query.
     */
    @WorkerThread
    @NonNull
    List<MobillProduct> queryProductStatus(@NonNull ActivationConfig config) throws MobillException;

    /**
     * Asynchronously gets the product status list. (Mobill v3)
     * After product status query is completed, the result is notified through the {@link QueryProductStatusCallback}.
     *
     * @param config   A product status request parameter class instance
     * @param callback Callback class for product status query
     */
    void queryProductStatusAsync(@NonNull ActivationConfig config, @NonNull QueryProductStatusCallback callback);

    /**
     * Performs one-time purchase verification of a reserved purchase. (Mobill v3)
     *
     * @param params A verification parameter class instance
     * @return Purchase verification object
     * @throws MobillException Exception occurred during verification.
     */
    @WorkerThread
    @NonNull
    MobillPurchase verifyReserved(@NonNull ReservedVerificationParams params) throws MobillException;

    /**
     * Asynchronously performs one-time purchase verification of a reserved purchase. (Mobill v3)
     *
     * @param params   A verification parameter class instance
     * @param callback Callback class for purchase verification
     */
    void verifyReservedAsync(@NonNull ReservedVerificationParams params, @NonNull VerificationCallback callback);

    /**
     * Performs one-time purchase verification of a purchase that was not reserved.
     *
     * @param params A verification parameter class instance
     * @return Result of one-time purchase verification
     * @throws MobillException Exception occurred during purchase verification.
     */
    @WorkerThread
    @NonNull
    MobillPurchase verifyUnreserved(@NonNull UnreservedVerificationParams params) throws MobillException;

    /**
     * Asynchronously performs one-time purchase verification of a purchase that was not reserved.
     * When purchase verification is completed, the result is notified through the {@link VerificationCallback}.
     *
     * @param params   A verification parameter class instance
     * @param callback Callback class for purchase verification
     */
    void verifyUnreservedAsync(@NonNull UnreservedVerificationParams params, @NonNull VerificationCallback callback);

    /**
     * Gets the purchase verification list for one-time purchase products.
     *
     * @param params Purchase verification list query parameter class instance
     * @return A purchase verification list query result
     * @throws MobillException Exception occurred during purchase verification list query.
     */
    @WorkerThread
    @NonNull
    List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws MobillException;

    /**
     * Asynchronously gets the purchase verification list for one-time purchase products.
     *
     * @param params   Purchase verification list query parameter class instance
     * @param callback Callback class for the purchase verification list query
     */
    void queryConsumablePurchasesAsync(@NonNull QueryConsumablePurchasesParams params, @NonNull QueryPurchasesCallback callback);

    /**
     * Gets the subscription product information. (Mobill v3)
     *
     * @param params Subscription product information request parameter class instance
     * @return Subscription product information request result
     * @throws MobillException Exception occurred during subscription product information request.
     */
    @WorkerThread
    @NonNull
    List<MobillPurchase> queryPurchases(@NonNull QuerySubscriptionsParams params) throws MobillException;

    /**
     * Asynchronously gets the subscription product information. (Mobill v3)
     *
     * @param params   Subscription product information request parameter class instance
     * @param callback Callback class for the subscription product information request
     */
    void queryPurchasesAsync(@NonNull QuerySubscriptionsParams params, @NonNull QueryPurchasesCallback callback);

    /**
     * Changes the payment status of the purchase.
     *
     * @param params A payment status change parameter class instance
     * @throws MobillException Exception occurred during payment status change.
     */
    @WorkerThread
    void changeStatus(@NonNull ChangeStatusParams params) throws MobillException;

    /**
     * Asynchronously changes the payment status of the purchase.
     * After payment status changes, the result is notified through the {@link ChangeStatusCallback}.
     *
     * @param params       A payment status change parameter class instance
     * @param callback     Callback class for change purchase status
     */
    void changeStatusAsync(@NonNull ChangeStatusParams params, @NonNull ChangeStatusCallback callback);

    /**
     * Gets the subscription status information. (Mobill v3)
     *
     * @param params A subscription status information request parameter class instance.
     * @return Subscription status information.
     * @throws MobillException Exception occurred during subscription status information request.
     */
    @WorkerThread
    @NonNull
    List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws MobillException;

    /**
     * Asynchronously gets the subscription status information. (Mobill v3)
     *
     * @param params   A subscription status information request parameter class instance.
     * @param callback Subscription status information request result callback.
     */
    void querySubscriptionsStatusAsync(@NonNull QuerySubscriptionsStatusParams params, @NonNull QuerySubscriptionsStatusCallback callback);

    /**
     * Sends the purchase event data.
     *
     * @param params A purchase event data parameter class instance.
     * @throws MobillException Error occurred during execution.
     */
    @WorkerThread
    void sendPurchaseEvent(@NonNull PurchaseEventParams params) throws MobillException;

    /**
     * Result callback for subscription status information request. (Mobill v3)
     */
    @SuppressWarnings("unused")
    public interface QuerySubscriptionsStatusCallback {
        /**
         * Obtains the subscription status information request result.
         *
         * @param result        Result of subscription status information request related to the server
         * @param purchaseInfo Subscription status information list.
         */
        void onResult(@NonNull MobillResult result,
                      @Nullable List<MobillSubscriptionStatus> purchaseInfo);
    }

    /**
     * Result callback for the payment status change request. (Mobill v3)
     */
    @SuppressWarnings("unused")
    public interface ChangeStatusCallback {
        /**
         * Obtains the payment status change result.
         *
         * @param result Result of payment status change related to the server
         */
        void onResult(@NonNull MobillResult result);
    }

    /**
     * Result callback for the query purchaseInfo information request.
     */
    @SuppressWarnings("unused")
    public interface QueryPurchasesCallback {
        /**
         * Obtains the purchase information request result.
         *
         * @param result        Result of purchase information request related to the server
         * @param purchaseInfo List of purchase information
         */
        void onResult(@NonNull MobillResult result,
                      @Nullable List<MobillPurchase> purchaseInfo);
    }

    /**
     * Result call back for purchase verification.
     */
    @SuppressWarnings("unused")
    public interface VerificationCallback {
        /**
         * Obtains the verification result.
         *
         * @param result       Result of purchase verification related to the server
         * @param purchaseInfo Purchase verification information
         */
        void onResult(@NonNull MobillResult result,
                      @Nullable MobillPurchase purchaseInfo);
    }

    /**
     * Result call back for reservation operation.
     */
    @SuppressWarnings("unused")
    public interface ReservationCallback {
        /**
         * Obtains the result of the purchase reservation operation.
         *
         * @param result               Result of purchase reservation operation related to the server
         * @param purchaseReservation Information of reserved purchase
         */
        void onResult(@NonNull MobillResult result,
                      @Nullable MobillReservation purchaseReservation);
    }

    /**
     * Result call back for product status query.
     */
    @SuppressWarnings("unused")
    public interface QueryProductStatusCallback {
        /**
         * Obtains the product status query result.
         *
         * @param result       Result of product status query related to the server
         * @param purchaseList List of purchased product
         */
        void onResult(@NonNull MobillResult result,
                      @Nullable List<MobillProduct> purchaseList);
    }
}
