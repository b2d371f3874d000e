package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google in-app library client.<br>
 * 구글 인앱 라이브러리 클라이언트.<br>
 */
public interface GoogleIapClient extends IapClient {
    /**
     * Get the version of the billing library.<br>
     * 빌링 라이브러리의 버전을 얻습니다.<br>
     *
     * @return Library version.
     */
    String getBillingVersion();

    /**
     * Query product list information.<br>
     * 상품 목록 정보를 쿼리합니다.<br>
     *
     * @param productType Type of product to purchase.<br>
     * @param productIds  Product IDs to query product information.<br>
     * @return List of product information.<br>상품 정보 목록.
     * @throws IapException Iap exception.
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> querySkuDetails(@NonNull String productType, @NonNull List<String> productIds) throws IapException;

    /**
     * Query information of single product.<br>
     * 단일 상품 정보를 쿼리합니다.<br>
     *
     * @param productType Type of product to purchase.<br>
     * @param productId   Product ID to query product information. If the product information for the product ID cannot be retrieved, an IapException is thrown.<br>
     * 상품의 상품 정보를 얻기 위한 상품 ID. 쿼리한 결과로 상품 ID에 대한 상품 정보를 얻을 수 없는 경우 IapException이 발생합니다.<br>
     * @return Product information.<br>상품 정보.
     * @throws IapException Iap exception.
     */
    @WorkerThread
    @NonNull
    SkuDetails getSkuDetails(@NonNull String productType, @NonNull String productId) throws IapException;

    /**
     * Launches the purchase flow.<br>
     * 구매 플로우를 실행합니다.<br>
     *
     * @param activity    Activity that calls this method.<br>
     * @param skuDetails  Product information to process the purchase.<br>
     * @param transaction Reservation transaction.<br>
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails, @NonNull ReservedTransaction transaction);

    /**
     * Reserve-Purchase Verification Service.<br>
     * 예약-구매된 상품 검증 서비스.<br>
     *
     * @param purchase   Google In-App Billing purchase record.<br>
     * @param productId  Product ID.<br>
     * 상품 ID.<br>
     * @param paymentSeq Payment sequence.<br>
     * 결제 시퀀스.<br>
     * @return Purchase record.<br>
     * 구매 기록.<br>
     * @throws IapException Verification failure exception.<br>
     * 검증 실패 예외.<br>
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull Purchase purchase, @NonNull String productId, @NonNull String paymentSeq) throws IapException;

    /**
     * Non-Reserve-Purchase Verification Service.<br>
     * 예약되지 않은 상품 구매 검증 서비스.<br>
     *
     * @param purchase          Google In-App Billing purchase record.<br>
     * @param productId         Product ID.<br>
     * 상품 ID.<br>
     * @param price             Product price.<br>
     * 상품 가격.<br>
     * @param priceCurrencyCode ISO 4217 currency code for price.<br>가격의 ISO 4217 통화 코드.<br>
     * @param userId            User ID to identify the user who purchased the product.<br>
     * 상품을 구매한 사용자를 식별하는 사용자 ID.<br>
     * @return Purchase record.<br>
     * 구매 기록.<br>
     * @throws IapException Verification failure exception.<br>
     * 검증 실패 예외.<br>
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase, @NonNull String productId,
                                         float price, @NonNull String priceCurrencyCode, @NonNull String userId) throws IapException;

    /**
     * Informs Google app store that the product purchase is completed.<br>
     * 구글 앱 스토어에 상품 구매가 완료되었음을 알립니다.<br>
     *
     * @param purchase Purchase record.<br>
     * @throws IapException Billing request exception.<br>
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * Notifies the Google app store that the purchased product has been consumed.<br>
     * 구글 앱 스토어에 구매한 상품을 소비했음을 알립니다.<br>
     *
     * @param purchase Purchase record.<br>
     * @throws IapException Billing request exception.<br>
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * Query the product list in purchased state.<br>
     * 구매 상태에 있는 제품 목록을 쿼리합니다.<br>
     *
     * @param productType Query product type.<br>
     * @return List of purchased records.<br>구매 기록 목록.
     * @throws IapException Billing request exception.<br>
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException;

    /**
     * Query the product list in purchased state.<br>
     * 구매 상태에 있는 제품 목록을 쿼리합니다.<br>
     *
     * @param productType Query product type.
     * @param predicate   Query filter.
     * @return List of purchased records that match the filter.
     * @throws IapException Billing request exception.
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String productType, @NonNull Predicate<Purchase> predicate) throws IapException;

    /**
     * Builder for constructing GoogleIapClient.<br>
     * GoogleIapClient를 빌드하기 위한 빌더.<br>
     */
    final class GoogleIapClientBuilder {
        /**
         * Only the context is needed up front. The other three values are checked in build(), so
         * setters can be called in any order and a later call overwrites an earlier one.
         */
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        /**
         * This listener receives every purchase-flow outcome on the UI thread. Its list argument
         * is null when a launch is refused because a flow is already running, or when billing
         * reports success without a purchase list.
         */
        @Nullable
        private UpdatedPurchasesListener purchasesUpdatedListener;

        /**
         * Package-private, so only code in this package can create a builder.
         */
        GoogleIapClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Set the app key.<br>
         * 앱 키를 설정합니다.<br>
         *
         * @param appKey App key<br>앱 키
         * @return {@link GoogleIapClientBuilder}
         */
        GoogleIapClientBuilder setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Set the service zone.<br>
         * 서비스 존을 설정합니다.<br>
         *
         * @param serviceZone Service zone<br>서비스 존
         * @return {@link GoogleIapClientBuilder}
         */
        GoogleIapClientBuilder setServiceZone(@Nullable ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Set an event listener to receive purchase information.<br>
         * 구매 정보를 수신할 이벤트 리스너를 설정합니다.<br>
         *
         * @param purchasesUpdatedListener purchase information broadcast event listener<br>구매 정보 브로드 캐스트 이벤트 리스너
         * @return {@link GoogleIapClientBuilder}
         */
        GoogleIapClientBuilder setPurchasesUpdatedListener(@Nullable UpdatedPurchasesListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Build a requested GoogleIapClient instance.<br>
         * 요청한 GoogleIapClient 인스턴스를 빌드합니다.
         *
         * @return requested GoogleIapClient instance<br>요청한 GoogleIapClient 인스턴스
         */
        GoogleIapClient build() {
            // Values are checked here rather than in the setters. The messages state the rules:
            // the app key must be non-empty, and the zone and listener must be non-null.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(purchasesUpdatedListener, "Purchase updated listener cannot be null.");
            // Goes through the public constructor, which creates the MobillClient and the billing
            // client wrapper from the context.
            return new GoogleIapClientImpl(context, appKey, serviceZone, purchasesUpdatedListener);
        }
    }

    /**
     * To receive the results of the purchase operation.<br>
     * 구매 작업에 대한 결과를 전달받기 위한 리스너.<br>
     */
    interface UpdatedPurchasesListener {
        /**
         * Called when the result of the purchase operation has been passed.<br>
         * 구매 작업의 결과가 전달되었을 때 호출됩니다.<br>
         *
         * @param result    The result of the purchase.<br>구매의 결과.
         * @param purchases New product purchased.<br>신규 구매한 상품.
         */
        void onUpdatedPurchases(@NonNull IapResult result, @Nullable List<UpdatedPurchase> purchases);
    }


    /**
     * This class contains information about new purchases and pending transactions.<br>
     * 신규 구매 및 예정된 트랜잭션에 대한 정보를 담고있는 클래스.<br>
     */
    final class UpdatedPurchase {
        /**
         * Either field can be null. After a failed flow, purchase is null and transaction holds
         * whatever reservation was pending. After success, transaction is set only on the purchase
         * that matched the pending reservation.
         */
        @Nullable
        private final Purchase purchase;
        @Nullable
        private final Transaction transaction;

        UpdatedPurchase(@Nullable Purchase purchase, @Nullable Transaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        /**
         * Get product purchase information. If there are no new purchases, returns null.<br>
         * 신규 구매한 상품 구매 정보를 얻습니다. 구매한 상품이 없다면 null을 반환합니다.<br>
         *
         * @return Product purchase information.<br>상품 구매 정보.
         */
        @Nullable
        public Purchase getPurchase() {
            // Null only in the single entry that is sent for a failed purchase flow.
            return purchase;
        }

        /**
         * Get information about the pending transaction.<br>
         * 예정된 트랜잭션에 대한 정보를 반환합니다.<br>
         *
         * @return The pending transaction of this purchase, or null.<br>
         * 이 구매의 예정된 트랜잭션, 또는 null.<br>
         */
        @Nullable
        public Transaction getTransaction() {
            return transaction;
        }

        @NonNull
        JSONObject toJson() throws JSONException {
            // putOpt skips null fields, so the JSON contains only the keys whose values are set.
            return new JSONObject()
                    .putOpt("Transaction", transaction)
                    .putOpt("Purchase", purchase);
        }

        @Nullable
        String toJsonString() {
            try {
                // Compact form. Returns null if serialization fails.
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Nullable
        String toPrettyJsonString() {
            try {
                // Indented by 2 spaces. toString uses this, so a failure shows as
                // "UpdatedPurchase: null".
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return "UpdatedPurchase: " + toPrettyJsonString();
        }
    }
}
