package com.cynovio.android.iap.amazon;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.amazon.transaction.PurchaseTransaction;
import com.cynovio.android.util.Validate;

import org.json.JSONObject;

import java.util.List;

/**
 * The IAP client of the Amazon Appstore: the mobill calls of {@link IapClient}, the Amazon billing
 * client, and the local reservation and purchase status stores.
 */
public interface AmazonIapClient extends IapClient {

    @NonNull
    String getBillingUserId();

    @NonNull
    String getBillingKey() throws IapException;

    @NonNull
    UserData getUserData() throws IapException;

    @NonNull
    String getMarketplace() throws IapException;

    @NonNull
    String getDeviceId();

    boolean isPurchaseInProgress();

    @WorkerThread
    @NonNull
    List<Product> getProducts(@NonNull String skuType, @NonNull List<String> skuList) throws IapException;

    @WorkerThread
    @NonNull
    Product queryProduct(@NonNull String skuType, @NonNull String sku) throws IapException;

    /**
     * Starts the Amazon purchase of the reserved product. The outcome reaches the
     * {@link PurchaseUpdateListener}.
     */
    @WorkerThread
    void startPurchase(@NonNull IapReservation reservation);

    /**
     * Marks the purchase fulfilled in the Amazon Appstore.
     */
    @WorkerThread
    void consumePurchase(@NonNull AmazonPurchase purchase) throws IapException;

    @WorkerThread
    @NonNull
    Pair<UserData, List<Receipt>> queryPurchases() throws IapException;

    @WorkerThread
    void insertReservation(@NonNull IapReservation reservation, @NonNull UserData marketUserData) throws IapException;

    @WorkerThread
    @Nullable
    IapReservation getReservationByReceiptId(@NonNull String receiptId, @NonNull String productType) throws IapException;

    @WorkerThread
    @Nullable
    IapReservation getLatestReservationByReceipt(@NonNull Receipt receipt, @NonNull UserData marketUserData,
                                                 @NonNull String productType) throws IapException;

    @WorkerThread
    @Nullable
    IapReservation getLocalReservationByReceipt(@NonNull Receipt receipt, @NonNull UserData marketUserData) throws IapException;

    @WorkerThread
    @Nullable
    IapReservation getLocalReservationByUser(@NonNull UserData marketUserData) throws IapException;

    @WorkerThread
    void deleteReservation(@NonNull String paymentSeq) throws IapException;

    @WorkerThread
    void deleteReservationsBefore(long purchaseTime, @NonNull UserData marketUserData) throws IapException;

    @WorkerThread
    void insertPurchaseStatus(@NonNull PurchaseStatus purchaseStatus) throws IapException;

    @WorkerThread
    @Nullable
    PurchaseStatus getPurchaseStatus(@NonNull String receiptId) throws IapException;

    @WorkerThread
    void updatePurchaseStatus(@NonNull String receiptId, @NonNull String status) throws IapException;

    @WorkerThread
    void deletePurchaseStatus(@NonNull String receiptId) throws IapException;

    @WorkerThread
    void deletePurchaseStatusesByUser(@NonNull String status, @NonNull UserData marketUserData) throws IapException;

    @WorkerThread
    void deletePurchaseStatusesByTime(long purchaseTime, @NonNull UserData marketUserData) throws IapException;

    /**
     * Receives the purchases that the Amazon Appstore reports, on the UI thread.
     */
    interface PurchaseUpdateListener {
        void onPurchasesUpdated(@NonNull IapResult result, @Nullable List<UpdatedPurchase> updatedPurchases);
    }

    /**
     * A purchase of the Amazon Appstore: the store's user and marketplace, the product, and the
     * receipt (its ID, purchase time and JSON).
     */
    final class AmazonPurchase {
        @NonNull
        private final String marketUserId;
        @NonNull
        private final String marketplace;
        @NonNull
        private final String productId;
        @NonNull
        private final String receiptId;
        private final long purchaseTime;
        @NonNull
        private final JSONObject purchaseData;

        private AmazonPurchase(@NonNull Builder builder) {
            this.marketUserId = builder.marketUserId;
            this.marketplace = builder.marketplace;
            this.productId = builder.productId;
            this.receiptId = builder.receiptId;
            this.purchaseTime = builder.purchaseTime;
            this.purchaseData = builder.purchaseData;
        }

        @NonNull
        public static Builder newBuilder() {
            return new Builder();
        }

        @NonNull
        public String getMarketUserId() {
            return marketUserId;
        }

        @NonNull
        public String getMarketplace() {
            return marketplace;
        }

        @NonNull
        public String getProductId() {
            return productId;
        }

        @NonNull
        public String getReceiptId() {
            return receiptId;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }

        @NonNull
        public JSONObject getPurchaseData() {
            return purchaseData;
        }

        @NonNull
        @Override
        public String toString() {
            return "AmazonPurchase: " + purchaseData;
        }

        public static final class Builder {
            private String marketUserId;
            private String marketplace;
            private String productId;
            private String receiptId;
            private long purchaseTime;
            private JSONObject purchaseData;

            @NonNull
            public Builder setUserId(@NonNull String marketUserId) {
                this.marketUserId = marketUserId;
                return this;
            }

            @NonNull
            public Builder setMarketplace(@NonNull String marketplace) {
                this.marketplace = marketplace;
                return this;
            }

            @NonNull
            public Builder setProductId(@NonNull String productId) {
                this.productId = productId;
                return this;
            }

            @NonNull
            public Builder setReceiptId(@NonNull String receiptId) {
                this.receiptId = receiptId;
                return this;
            }

            @NonNull
            public Builder setPurchaseTime(long purchaseTime) {
                this.purchaseTime = purchaseTime;
                return this;
            }

            @NonNull
            public Builder setPurchaseData(@NonNull JSONObject purchaseData) {
                this.purchaseData = purchaseData;
                return this;
            }

            @NonNull
            public AmazonPurchase build() {
                Validate.notNullOrEmpty(marketUserId, "Market user ID cannot be null or empty.");
                Validate.notNullOrEmpty(marketplace, "Marketplace cannot be null or empty.");
                Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
                Validate.notNullOrEmpty(receiptId, "Receipt ID cannot be null or empty.");
                Validate.notNull(purchaseData, "Purchase data cannot be null.");
                return new AmazonPurchase(this);
            }
        }
    }

    /**
     * A purchase reported by the Amazon Appstore, with the transaction of the purchase flow it
     * belongs to ({@code null} when it belongs to none).
     */
    final class UpdatedPurchase {
        @NonNull
        private final AmazonPurchase purchase;
        @Nullable
        private final PurchaseTransaction transaction;

        private UpdatedPurchase(@NonNull AmazonPurchase purchase, @Nullable PurchaseTransaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        @NonNull
        public static Builder builder() {
            return new Builder();
        }

        @NonNull
        public AmazonPurchase getPurchase() {
            return purchase;
        }

        @Nullable
        public PurchaseTransaction getTransaction() {
            return transaction;
        }

        @NonNull
        @Override
        public String toString() {
            return "UpdatedPurchase{purchase=" + purchase + ", transaction=" + transaction + "}";
        }

        public static final class Builder {
            private AmazonPurchase purchase;
            private PurchaseTransaction transaction;

            @NonNull
            public Builder setPurchase(@NonNull AmazonPurchase purchase) {
                this.purchase = purchase;
                return this;
            }

            @NonNull
            public Builder setTransaction(@Nullable PurchaseTransaction transaction) {
                this.transaction = transaction;
                return this;
            }

            @NonNull
            public UpdatedPurchase build() {
                Validate.notNull(purchase, "Purchase cannot be null.");
                return new UpdatedPurchase(purchase, transaction);
            }
        }
    }

    /**
     * Builds the client of one app key and service zone.
     */
    final class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @NonNull
        private ServiceZone serviceZone = ServiceZone.REAL;
        @Nullable
        private PurchaseUpdateListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public Builder setPurchaseUpdateListener(@NonNull PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public AmazonIapClient build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(listener, "Purchase update listener cannot be null.");
            return new AmazonIapClientImpl(context, appKey, serviceZone, listener);
        }
    }
}
