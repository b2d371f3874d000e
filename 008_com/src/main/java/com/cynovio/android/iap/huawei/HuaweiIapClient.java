package com.cynovio.android.iap.huawei;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;
import com.cynovio.android.iap.huawei.transaction.BaseTransaction;
import com.cynovio.android.iap.huawei.transaction.PaymentTransaction;
import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * HUAWEI IAP(In App Purchase) 클라이언트
 */
public interface HuaweiIapClient extends IapClient {
    /**
     * 클라이언트 버전을 반환한다.
     *
     * @return Client version
     */
    int getApiVersion();

    /**
     * 앱에 등록된 상품을 조회한다.
     *
     * @param priceType  Price type
     * @param productIds 상품 ID 목록
     * @return 상품 목록을 반환한다.
     */
    @WorkerThread
    @NonNull
    List<ProductInfo> queryProducts(final int priceType, @NonNull final List<String> productIds) throws IapException;

    /**
     * 앱에 등록된 상품을 조회한다.
     *
     * @param priceType Price type
     * @param productId 상품 ID
     * @return 상품 정보를 반환한다.
     */
    @WorkerThread
    @NonNull
    ProductInfo queryProduct(final int priceType, @NonNull final String productId) throws IapException;

    /**
     * 구매 플로우 UI를 시작하고 구매 업데이트를 수신하기 위해 구매를 시작한다.
     *
     * @param activity      Activity
     * @param productInfo   Product information
     * @param developerData Developer data
     * @throws IapException 구매 시작에 실패할 경우 예외를 던진다.
     */
    void purchase(@NonNull final Activity activity, @NonNull final ProductInfo productInfo, @NonNull final PaymentTransaction developerData) throws IapException;

    /**
     * 사용자가 구매한 상품을 조회한다.
     *
     * @param priceType Price type
     * @return 구매 정보 목록
     */
    @WorkerThread
    @NonNull
    List<SignedPurchase> queryPurchases(final int priceType) throws IapException;

    /**
     * 구매를 소비한다.
     * 메인 스레드에서 호출할 수 없다.
     */
    @WorkerThread
    void consumePurchase(@NonNull final SignedPurchase purchase) throws IapException;

    /**
     * HUAWEI IAP 클라이언트 빌더
     */
    final class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        /**
         * Unlike HuaweiIapService.Builder, there is no default zone here, so build() fails unless
         * setServiceZone is called first.
         */
        @Nullable
        private ServiceZone serviceZone;
        @Nullable
        private PurchaseUpdatedListener purchaseUpdatedListener;

        /**
         * Package-private, so clients can only be built from inside this package.
         */
        Builder(@NonNull Context context) {
            this.context = context;
        }

        Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        Builder setPurchaseUpdatedListener(@NonNull PurchaseUpdatedListener purchaseUpdatedListener) {
            this.purchaseUpdatedListener = purchaseUpdatedListener;
            return this;
        }

        /**
         * 클라이언트 객체를 생성하여 반환한다.
         *
         * @return 클라이언트 객체를 반환한다.
         */
        HuaweiIapClient build() {
            // Checks run in the order app key, zone, listener. The first missing value decides
            // which message is reported.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(purchaseUpdatedListener, "Purchase updated listener cannot be null.");

            // The implementation registers itself as the BillingClient's purchase-finished
            // listener in its constructor.
            return new HuaweiIapClientImpl(context, appKey, serviceZone, purchaseUpdatedListener);
        }
    }

    /**
     * 구매 업데이트 정보 이벤트 인스턴스
     */
    final class UpdatedPurchase {
        @NonNull
        private final SignedPurchase purchase;
        /**
         * Null when no purchase was pending, or when the purchase's developer payload does not
         * carry the pending payment sequence.
         */
        @Nullable
        private final BaseTransaction transaction;

        /**
         * Only created for successful purchases, so purchase is never null. transaction may still
         * be null.
         */
        UpdatedPurchase(@NonNull SignedPurchase purchase, @Nullable BaseTransaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        /**
         * 구매 정보를 반환한다.
         *
         * @return 구매 정보
         */
        @NonNull
        public SignedPurchase getPurchase() {
            return purchase;
        }

        /**
         * HUAWEI IAP 거래 정보를 반환한다.
         * <p>
         * 구매가 현재 시작된 결제와 일치하지 않으면 null값을 반환한다.
         *
         * @return HUAWEI IAP 거래 정보
         */
        @Nullable
        public BaseTransaction getTransaction() {
            return transaction;
        }

        @NonNull
        @Override
        public String toString() {
            return "UpdatedPurchase{" +
                    "mPurchase=" + purchase +
                    ", mTransaction=" + transaction +
                    '}';
        }
    }

    /**
     * 구매 업데이트 이벤트 리스너
     */
    interface PurchaseUpdatedListener {
        /**
         * 구매 작업이 끝나면 호출된다.
         *
         * @param iapResult IAP 결과
         * @param purchase  구매 정보, 구매 작업이 성공한 경우에만 null이 아니다.
         */
        void onPurchaseUpdated(@NonNull final IapResult iapResult, @Nullable final HuaweiIapClient.UpdatedPurchase purchase);
    }
}
