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
import com.cynovio.android.iap.onestore.transaction.PurchaseTransaction;
import com.cynovio.android.iap.onestore.transaction.Transaction;
import com.cynovio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app purchase billing interface.
 */
public interface OneStoreClient extends IapClient {
    /**
     * Handles an updated purchase.
     */
    final class UpdatedPurchase {
        /**
         * Either field may be null: a failed purchase carries only the transaction, and a purchase
         * not matched to the pending transaction carries only the purchase data.
         */
        @Nullable
        private final PurchaseData purchaseData;
        @Nullable
        private final Transaction transaction;

        /**
         * Constructor of {@link OneStoreClient.UpdatedPurchase}.
         *
         * @param purchaseData Purchase data
         * @param transaction  Transaction
         */
        UpdatedPurchase(@Nullable PurchaseData purchaseData, @Nullable Transaction transaction) {
            this.purchaseData = purchaseData;
            this.transaction = transaction;
        }

        /**
         * Returns the purchase data.
         *
         * @return Purchase data
         */
        @Nullable
        public PurchaseData getPurchaseData() {
            return purchaseData;
        }

        /**
         * Returns the transaction.
         *
         * @return Transaction
         */
        @Nullable
        public Transaction getTransaction() {
            return transaction;
        }

        @NonNull
        JSONObject toJson() throws JSONException {
            // putOpt skips null values, so a missing field is left out of the JSON instead of
            // being written as null.
            return new JSONObject()
                    .putOpt("Transaction", transaction)
                    .putOpt("PurchaseData", purchaseData);
        }

        @Nullable
        String toJsonString() {
            // Returns null instead of throwing so that toString can never fail.
            try {
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Nullable
        String toPrettyJsonString() {
            try {
                // Indents nested values by two spaces per level.
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @NonNull
        @Override
        public String toString() {
            // If serialization failed, the text reads "UpdatedPurchase: null".
            return "UpdatedPurchase: " + toPrettyJsonString();
        }
    }

    /**
     * Listener which receives the result of purchase.
     */
    interface UpdatedPurchasesListener {
        /**
         * Called by the library when the purchase is updated or canceled.
         *
         * @param result              Result of purchase
         * @param updatedPurchaseList List of {@link UpdatedPurchase}
         */
        void onUpdatedPurchases(@NonNull IapResult result,
                @Nullable List<UpdatedPurchase> updatedPurchaseList);
    }

    /**
     * The builder for {@link OneStoreClient}.
     */
    final class ClientBuilder {
        /**
         * Unlike OneStoreIapService.Builder, this builder has no default zone; setServiceZone must
         * be called or build() fails.
         */
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private UpdatedPurchasesListener purchasesUpdatedListener;
        @Nullable
        private ServiceZone serviceZone;

        /**
         * Constructor of {@link ClientBuilder}.
         *
         * @param context Application context.
         */
        ClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Sets application key.
         *
         * @param appKey Application key.
         * @return Builder
         */
        ClientBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone Service zone
         * @return Builder
         */
        ClientBuilder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets the listener which receives the result of purchase.
         *
         * @param listener Listener
         * @return Builder
         */
        ClientBuilder setPurchasesUpdatedListener(@Nullable UpdatedPurchasesListener listener) {
            // Accepts null, but build() rejects a null listener.
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Creates new instance of {@link OneStoreClient}.
         *
         * @return {@link OneStoreClient}
         */
        OneStoreClient build() {
            // Checks run in this order; the first missing value decides which error is thrown.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(purchasesUpdatedListener, "Purchase updated listener cannot be null.");

            // The listener passed here receives every purchase result, including
            // PURCHASE_IN_PROGRESS rejections.
            return new OneStoreClientImpl(context, appKey, serviceZone, purchasesUpdatedListener);
        }
    }

    /**
     * Returns the name of store.
     *
     * @return String
     */
    @NonNull
    String getStoreName();

    /**
     * Returns the list of product details.
     *
     * @param productType product type
     * @param productIds  The list of product id
     * @return The list of {@link ProductDetail}
     * @throws IapException An error occurred internally
     */
    @WorkerThread
    @NonNull
    List<ProductDetail> queryProductDetails(@NonNull String productType,
            @NonNull List<String> productIds) throws IapException;

    /**
     * Returns the product detail.
     *
     * @param productType product type
     * @param productId   Product id
     * @return {@link ProductDetail}
     * @throws IapException An error occurred internally
     */
    @WorkerThread
    @NonNull
    ProductDetail queryProductDetail(@NonNull String productType, @NonNull String productId)
            throws IapException;

    /**
     * Returns the list of purchases.
     *
     * @param productType The product type.
     * @return The list of {@link PurchaseData}
     * @throws IapException An error occurred internally
     */
    @WorkerThread
    @NonNull
    List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException;

    /**
     * Launches the purchase flow; only one purchase flow can be in progress at a time.
     *
     * @param activity    Activity
     * @param productDetail Product detail
     * @param transaction  Transaction
     * @throws IapException Internal library error
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity,
            @NonNull ProductDetail productDetail,
            @NonNull PurchaseTransaction transaction) throws IapException;

    /**
     * Show OneStore update or install dialog.
     *
     * @param activity Activity instance to receive result
     * @throws IapException Internal library error
     */
    @WorkerThread
    void launchUpdateOrInstallFlow(@NonNull Activity activity) throws IapException;

    /**
     * Starts login flow.
     *
     * @param activity Activity
     * @throws IapException Internal library error
     */
    @WorkerThread
    void launchLoginFlow(@NonNull Activity activity) throws IapException;

    /**
     * Acknowledges the purchase.
     *
     * @param purchaseData the {@link PurchaseData} to acknowledge
     * @return {@link PurchaseData}
     * @throws IapException An error occurred internally
     */
    @WorkerThread
    @NonNull
    PurchaseData acknowledgePurchase(@NonNull PurchaseData purchaseData) throws IapException;

    /**
     * Consumes the purchase.
     *
     * @param purchaseData the {@link PurchaseData} to consume
     * @return {@link PurchaseData}
     * @throws IapException An error occurred internally
     */
    @WorkerThread
    PurchaseData consumePurchase(@NonNull PurchaseData purchaseData) throws IapException;
}
