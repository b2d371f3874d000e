package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.v16.transaction.IapTransaction;
import com.cynovio.android.util.Validate;
import com.skplanet.dodo.pdu.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneStore 결제 사업자를 수행하는 인터페이스.
 */

public interface OneStoreClient extends IapClient {

    /**
     * 원스토어의 Billing 버전을 취득.
     *
     * @return OneStore Billing 버전
     */
    String getBillingClientVersion();

    /**
     * 등록된 상품들의 정보를 받는다.
     *
     * @param skuType 상품 유형
     * @param skuList 조회할 상품 목록
     * @return 등록된 상품들의 정보.
     * @throws IapException 조회 에러
     */
    @WorkerThread
    @NonNull
    List<Response.Product> queryProductsOfType(@NonNull String skuType,
                                               @NonNull List<String> skuList) throws IapException;

    /**
     * 등록된 상품 정보를 받는다.
     *
     * @param skuType 상품 유형
     * @param sku     상품 아이디
     * @return 상품 정보
     * @throws IapException 조회 에러, 해당 상품이 등록되지 않은 경우 에러 반환
     */
    @WorkerThread
    @NonNull
    Response.Product queryProduct(@NonNull String skuType,
                                  @NonNull String sku) throws IapException;

    /**
     * 결제를 요청.
     *
     * @param activity       결제 호출한 {@link Activity} 객체
     * @param iapReservation 결제 예약 정보
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapReservation iapReservation);

    /**
     * 소모품을 소비한다.
     *
     * @param purchase 구매 정보
     * @throws IapException 소비 에러 반환
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * 구매를 승인한다.
     *
     * @param purchase 구매 정보
     * @throws IapException 승인 에러 반환
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * 상품 정보를 조회합니다.
     *
     * @param ids 상품 Id 리스트
     * @return 상품 목록
     * @throws IapException 조회 에러 반환
     */
    @WorkerThread
    List<Response.Product> queryProductsByIds(@NonNull List<String> ids) throws IapException;

    /**
     * 결제정보를 DB에 저장합니다.
     *
     * @param userId         사용자 아이디
     * @param purchase       구매 정보
     * @param iapTransaction 거래 정보
     * @return 저장 결과
     */
    boolean insertPurchase(@NonNull String userId, @NonNull Purchase purchase, @NonNull IapTransaction iapTransaction);

    /**
     * 사용자의 결제정보를 조회합니다.
     *
     * @param userId 사용자 아이디
     * @return 결제 정보 목록
     */
    @Nullable
    List<UpdatedPurchase> getUpdatedPurchases(@NonNull String userId);

    /**
     * 결제정보를 삭제합니다.
     *
     * @param paymentSeq 결제 번호
     */
    void deleteUpdatedPurchase(@NonNull String paymentSeq);

    /**
     * {@link OneStoreClient} 인스턴스를 생성하는 빌더 클래스.
     */
    final class OneStoreClientBuilder {
        /**
         * Every field except the context starts unset. Unlike the service builder, there is no
         * default service zone, so setServiceZone must be called before build.
         */
        @NonNull
        private final Context context;

        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @Nullable
        private String appId;
        @Nullable
        private PurchasesUpdatedListener purchasesUpdatedListener;

        /**
         * The constructor is package-private, so clients can only be built from within this
         * package.
         */
        OneStoreClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * 앱키를 설정.
         *
         * @param appKey 앱키
         * @return 빌더 인스턴스
         */
        OneStoreClientBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 서비스존을 설정.
         *
         * @param serviceZone 서비스존
         * @return 빌더 인스턴스
         */
        OneStoreClientBuilder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 앱아이디를 설정.
         *
         * @param appId 앱아이디
         * @return 빌더 인스턴스
         */
        OneStoreClientBuilder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 상품 업데이트가 완료되었을 때 콜백되는 결과 리스너를 설정.
         *
         * @param purchasesUpdatedListener 상품 업데이트 콜백
         * @return 빌더 인스턴스
         */
        OneStoreClientBuilder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * {@link OneStoreClient} 인스턴스를 생성합니다.
         *
         * @return {@link OneStoreClient} 인스턴스
         */
        OneStoreClient build() {
            // All four settings are required, and the first missing one fails the build before any
            // client is created. Empty strings are rejected for the app key and app ID. The
            // service zone and listener are only checked for null.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNullOrEmpty(appId, "App ID cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null or empty.");

            // The argument order must match the OneStoreIapClient constructor. The app key and app
            // ID are both strings, so swapping them would still compile.
            return new OneStoreIapClient(context, appKey, serviceZone, appId, purchasesUpdatedListener);
        }
    }

    /**
     * 구매 정보
     */
    final class Purchase {
        /**
         * 상품 아이디.
         */
        @NonNull
        private final String productId;

        /**
         * 결제 거래 번호.
         */
        @NonNull
        private final String txId;

        /**
         * 영수증.
         */
        @NonNull
        private final String receipt;

        /**
         * 상품 구매 정보 전문.
         */
        @Nullable
        private final JSONObject purchaseData;

        /**
         * 구매 정보 생성기.
         *
         * @param productId    구매한 상품 아이디
         * @param txId         결제 거래 번호
         * @param receipt      영수증
         * @param purchaseData 상품 구매 정보 전문
         */
        private Purchase(@NonNull String productId, @NonNull String txId,
                         @NonNull String receipt, @Nullable JSONObject purchaseData) {
            // The fields are final and are only set through PurchaseBuilder.build, which has
            // already rejected a null or empty product ID, TX ID or receipt.
            this.productId = productId;
            this.txId = txId;
            this.receipt = receipt;
            this.purchaseData = purchaseData;
        }

        /**
         * Purchase 빌더 생성.
         *
         * @return Purchase 빌더
         */
        public static PurchaseBuilder builder() {
            return new PurchaseBuilder();
        }

        /**
         * 상품 아이디 반환.
         *
         * @return 상품 아이디
         */
        @NonNull
        public String getProductId() {
            return productId;
        }

        /**
         * 결제 거래 번호 반환.
         *
         * @return 결제 거래 번호
         */
        @NonNull
        public String getTxId() {
            return txId;
        }

        /**
         * 영수증 반환.
         *
         * @return 영수증
         */
        @NonNull
        public String getReceipt() {
            return receipt;
        }

        /**
         * 상품 구매 정보 전문 반환.
         *
         * @return 상품 구매 정보 전문
         */
        @Nullable
        public JSONObject getPurchaseData() {
            return purchaseData;
        }

        /**
         * {@link JSONObject} 형태로 변환.
         *
         * @return {@link JSONObject} 형태
         * @throws JSONException 직렬화 중에 에러
         */
        @NonNull
        JSONObject toJson() throws JSONException {
            // putOpt skips null values, so PurchaseData is left out when no purchase data was set.
            // The other three keys are always present.
            return new JSONObject()
                    .putOpt("ProductId", productId)
                    .putOpt("TxId", txId)
                    .putOpt("Receipt", receipt)
                    .putOpt("PurchaseData", purchaseData);
        }

        /**
         * JSON 형태의 문자열을 반환.
         *
         * @return JSON 형태의 문자열
         */
        @Nullable
        String toJsonString() {
            // Returns null instead of throwing when serialization fails, so callers must handle a
            // null string.
            try {
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * 들여쓰기된 JSON 형태의 문자열을 반환.
         *
         * @return 들여쓰기된 JSON 형태의 문자열
         */
        @Nullable
        String toPrettyJsonString() {
            try {
                // Same output as toJsonString, but indented by two spaces per level.
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Never throws. If serialization fails, this yields the text "Purchase: null".
            return "Purchase: " + toPrettyJsonString();
        }

        /**
         * {@link Purchase} 인스턴스 생성기.
         */
        public static class PurchaseBuilder {
            /**
             * All fields start null. build checks only the three required ones, so purchaseData
             * may stay null.
             */
            @Nullable
            private String productId;
            @Nullable
            private String txId;
            @Nullable
            private String receipt;
            @Nullable
            private JSONObject purchaseData;

            /**
             * 상품 아이디 설정.
             *
             * @param productId 상품 아이디
             * @return {@link PurchaseBuilder} 인스턴스
             */
            public PurchaseBuilder setProductId(@NonNull String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * 결제 거래 번호 설정.
             *
             * @param txId 결제 거래 번호
             * @return {@link PurchaseBuilder} 인스턴스
             */
            public PurchaseBuilder setTxId(@NonNull String txId) {
                this.txId = txId;
                return this;
            }

            /**
             * 영수증 설정.
             *
             * @param receipt 영수증
             * @return {@link PurchaseBuilder} 인스턴스
             */
            public PurchaseBuilder setReceipt(@NonNull String receipt) {
                this.receipt = receipt;
                return this;
            }

            /**
             * 상품 구매 정보 전문 설정.
             *
             * @param purchaseData 상품 구매 정보 전문
             * @return {@link PurchaseBuilder} 인스턴스
             */
            public PurchaseBuilder setPurchaseData(@Nullable JSONObject purchaseData) {
                // Accepts null. With no purchase data, the JSON form omits the PurchaseData key.
                this.purchaseData = purchaseData;
                return this;
            }

            /**
             * {@link Purchase} 인스턴스 생성.
             *
             * @return {@link Purchase} 인스턴스
             */
            public Purchase build() {
                // The checks run in this order, so when several values are missing, the product ID
                // error is the one reported.
                Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
                Validate.notNullOrEmpty(txId, "TX ID cannot be null or empty.");
                Validate.notNullOrEmpty(receipt, "Receipt ID cannot be null or empty.");

                return new Purchase(productId, txId, receipt, purchaseData);
            }
        }
    }

    /**
     * 업데이트된 결제 정보.
     */
    final class UpdatedPurchase {

        /**
         * 결제 정보.
         */
        @NonNull
        private final Purchase purchase;

        /**
         * 결제 거래 정보.
         */
        @Nullable
        private final IapTransaction IapTransaction;

        /**
         * The transaction is null when the purchase could not be matched to the transaction in
         * progress.
         */
        private UpdatedPurchase(@NonNull Purchase purchase, @Nullable IapTransaction IapTransaction) {
            this.purchase = purchase;
            this.IapTransaction = IapTransaction;
        }

        /**
         * 업데이트된 결제 빌더 생성.
         *
         * @return 업데이트된 결제 빌더
         */
        public static UpdatedPurchaseBuilder builder() {
            return new UpdatedPurchaseBuilder();
        }

        /**
         * 결제 정보 반환.
         *
         * @return 결제 정보
         */
        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }

        /**
         * 결제 거래 정보 반환.
         *
         * @return 결제 거래 정보
         */
        @Nullable
        public IapTransaction getTransaction() {
            return IapTransaction;
        }

        /**
         * {@link JSONObject} 형태로 변환.
         *
         * @return {@link JSONObject} 형태
         * @throws JSONException 직렬화 중에 에러
         */
        @NonNull
        JSONObject toJson() throws JSONException {
            // putOpt omits Transaction when it is null. Purchase is always present because build
            // requires it.
            return new JSONObject()
                    .putOpt("Transaction", IapTransaction)
                    .putOpt("Purchase", purchase);
        }

        /**
         * JSON 형태의 문자열을 반환.
         *
         * @return JSON 형태의 문자열
         */
        @Nullable
        String toJsonString() {
            try {
                // Returns null on a serialization failure, the same as Purchase.toJsonString.
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * 들여쓰기된 JSON 형태의 문자열을 반환.
         *
         * @return 들여쓰기된 JSON 형태의 문자열
         */
        @Nullable
        String toPrettyJsonString() {
            try {
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Prints "UpdatedPurchase: null" rather than throwing if serialization fails.
            return "UpdatedPurchase: " + toPrettyJsonString();
        }

        /**
         * {@link UpdatedPurchase} 인스턴스를 생성하는 빌더.
         */
        public static class UpdatedPurchaseBuilder {

            /**
             * Both fields start null, and only the purchase is required at build time.
             */
            @Nullable
            private OneStoreClient.Purchase purchase;

            @Nullable
            private IapTransaction IapTransaction;

            /**
             * 결제 정보를 설정.
             *
             * @param purchase 구매 정보
             * @return 빌더 인스턴스
             */
            public UpdatedPurchaseBuilder setPurchase(@NonNull OneStoreClient.Purchase purchase) {
                this.purchase = purchase;
                return this;
            }

            /**
             * 결제 거래 정보를 설정.
             *
             * @param transaction 결제 거래 정보
             * @return 빌더 인스턴스
             */
            public UpdatedPurchaseBuilder setTransaction(@NonNull IapTransaction transaction) {
                // Optional. Leave it unset for a purchase that matches no tracked transaction.
                this.IapTransaction = transaction;
                return this;
            }

            /**
             * {@link UpdatedPurchase} 인스턴스 생성.
             *
             * @return {@link UpdatedPurchase} 인스턴스
             */
            public UpdatedPurchase build() {
                // A missing transaction is allowed and gives an UpdatedPurchase whose
                // getTransaction returns null.
                Validate.notNull(purchase, "Purchase cannot be null or empty.");

                return new UpdatedPurchase(purchase, IapTransaction);
            }
        }
    }

    /**
     * 구매 정보 업데이트 콜백.
     */
    interface PurchasesUpdatedListener {
        /**
         * 구매 정보가 업데이트 되었을 때 콜백.
         *
         * @param result           결과
         * @param updatedPurchases 업데이트된 구매 정보 목록
         */
        void onPurchasesUpdated(@NonNull IapResult result, @Nullable List<UpdatedPurchase> updatedPurchases);
    }
}
