package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.v19.transaction.PaymentTransaction;
import com.cynovio.android.iap.onestore.v19.transaction.Transaction;
import com.cynovio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface for providing a client of ONE store in-app purchase.
 * <p>
 * You can obtain an instance using {@link Builder}.
 */
public interface OneStoreClient extends IapClient {

    /**
     * Returns the version of the ONE store billing API in use.
     *
     * @return The billing API version.
     */
    @NonNull
    String getBillingApiVersion();

    /**
     * Returns the information of products registered in the ONE Store.
     *
     * @param productType The product type to query.
     * @param productIds  The product IDs to query.
     * @return A list of {@link ProductDetail} objects.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    @NonNull
    List<ProductDetail> queryProductDetails(@NonNull String productType,
                                            @NonNull List<String> productIds) throws IapException;

    /**
     * Returns the detail information of the product registered in the ONE Store.
     *
     * @param productType The product type to query.
     * @param productId   The product ID to query.
     * @return {@link ProductDetail} object.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    @NonNull
    ProductDetail queryProductDetail(@NonNull String productType, @NonNull String productId) throws IapException;

    /**
     * Returns the information of purchases that the user owns.
     *
     * @param productType The product type to query.
     * @return A list of {@link PurchaseData} objects.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    @NonNull
    List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException;

    /**
     * Initiates the billing flow for an in-app purchase screen.
     * <p>
     * The purchase update is delivered to the {@link UpdatedPurchasesListener}.
     * </p>
     *
     * @param activity The activity to launch the payment screen.
     * @param productDetail The product to be purchased.
     * @param transaction The information of the purchase to be notified by a callback.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull ProductDetail productDetail,
                            @NonNull PaymentTransaction transaction) throws IapException;

    /**
     * Launches a login flow.
     * <p>
     * Starts an activity to log in the user on ONE store.
     * </p>
     *
     * @param activity The activity to launch the login screen.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    void showLoginFlow(@NonNull Activity activity) throws IapException;

    /**
     * Launches an update or install flow.
     * <p>
     * Starts an activity to update or install the ONE store.
     * </p>
     *
     * @param activity The activity to launch the update or install screen.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    void showUpdateOrInstallFlow(@NonNull Activity activity) throws IapException;

    /**
     * Acknowledges the purchase.
     *
     * @param purchaseData The purchase data to acknowledge.
     * @return An acknowledged {@link PurchaseData} object.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    @NonNull
    PurchaseData acknowledgePurchase(@NonNull PurchaseData purchaseData) throws IapException;

    /**
     * Marks the purchase as consumed.
     *
     * @param purchaseData The purchase data to consume.
     * @return A consumed {@link PurchaseData} object.
     * @throws IapException If the operation fails.
     */
    @WorkerThread
    PurchaseData consumePurchase(@NonNull PurchaseData purchaseData) throws IapException;

    /**
     * Builder for {@link OneStoreClient}.
     */
    final class Builder {

        /**
         * Holds values until build(). Unlike the service builder, no zone default is set, so
         * setServiceZone must be called or build() fails.
         */
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @Nullable
        private UpdatedPurchasesListener purchasesUpdatedListener;

        /**
         * Constructor
         *
         * @param context The application context
         */
        Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Sets the app key which is provided by NHN Cloud.
         *
         * @param appKey The app key which is provided by NHN Cloud.
         * @return This {@link Builder} instance.
         */
        Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the service zone to get a service.
         *
         * @param serviceZone The service zone.
         * @return This {@link Builder} instance.
         */
        Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // Required: build() rejects a builder on which this was never called.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Set the listener that the ONE store client updates.
         *
         * @param purchasesUpdatedListener The listener that the ONE store client updates.
         * @return This {@link Builder} instance
         */
        Builder setPurchasesUpdatedListener(@Nullable UpdatedPurchasesListener purchasesUpdatedListener) {
            // Null is accepted here, but build() rejects a null listener.
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Creates {@link OneStoreClient} object.
         *
         * @return The {@link OneStoreClient} object.
         */
        OneStoreClient build() {
            // Checks run in this order, so when several values are missing the app key message is
            // the one reported.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(purchasesUpdatedListener, "Purchase updated listener cannot be null.");

            // The listener becomes the single receiver of every purchase result this client
            // produces, including rejected launches.
            return new OneStoreClientImpl(context, appKey, serviceZone, purchasesUpdatedListener);
        }
    }

    /**
     * Represents the updated purchase.
     */
    final class UpdatedPurchase {

        /**
         * Pairs a store purchase with the transaction it was matched to, if any.
         */
        @NonNull
        private final PurchaseData purchaseData;
        /**
         * Null when the purchase could not be matched to the transaction that launched the current
         * purchase flow.
         */
        @Nullable
        private final Transaction transaction;

        /**
         * Constructor.
         *
         * @param purchaseData The purchase data.
         * @param transaction The transaction.
         */
        UpdatedPurchase(@NonNull PurchaseData purchaseData, @Nullable Transaction transaction) {
            this.purchaseData = purchaseData;
            this.transaction = transaction;
        }

        /**
         * Returns the purchase data.
         *
         * @return The purchase data.
         */
        @NonNull
        public PurchaseData getPurchaseData() {
            return purchaseData;
        }

        /**
         * Returns the transaction information.
         *
         * @return The transaction information.
         */
        @Nullable
        public Transaction getTransaction() {
            return transaction;
        }

        /**
         * Gets the object as JSON format.
         *
         * @return The JSON object.
         * @throws JSONException If there is an abnormal condition to process JSON object.
         */
        @NonNull
        JSONObject toJson() throws JSONException {
            // putOpt skips null values, so a purchase without a transaction yields JSON with only
            // the "PurchaseData" key.
            return new JSONObject()
                .putOpt("Transaction", transaction)
                .putOpt("PurchaseData", purchaseData);
        }

        /**
         * Gets the JSON string in condensed format.
         *
         * @return The string for the object as JSON format.
         * @see JSONObject#toString()
         */
        @Nullable
        String toJsonString() {
            // A JSON error is printed and returned as null instead of thrown, so building log text
            // never fails.
            try {
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Gets the JSON string in human-friendly format.
         *
         * @return The string for the object as JSON format.
         * @see JSONObject#toString(int)
         */
        @Nullable
        String toPrettyJsonString() {
            try {
                // Indents each nested level by two spaces.
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Returns the string for logging.
         *
         * @return The string for logging.
         */
        @NonNull
        @Override
        public String toString() {
            // When serialization fails the text reads "UpdatedPurchase: null".
            return "UpdatedPurchase: " + toPrettyJsonString();
        }
    }

    /**
     * Interface definition for a callback to be invoked when the purchases are updated.
     */
    interface UpdatedPurchasesListener {

        /**
         * Called when the purchases are updated.
         *
         * @param result The result of the purchase operation.
         * @param updatedPurchases The list of {@link UpdatedPurchase} objects.
         */
        void onUpdatedPurchases(@NonNull IapResult result,
                                @Nullable List<UpdatedPurchase> updatedPurchases);
    }
}
