package com.cynovio.android.iap.amazon.billing;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.IapResult;

import java.util.List;

/**
 * Billing Client interface이다.
 * <p>
 * 구매, 상품 및 사용자 데이터를 질의하고, 상품 구매 완료를 통지하기 위한 메소드를 제공한다.
 */
public interface BillingClient {

    /**
     * BillingClient를 생성한다.
     */
    final class BillingClientFactory {
        /**
         * Context.
         */
        @NonNull
        private final Context context;

        /**
         * The context is stored and passed to every client this factory creates.
         */
        public BillingClientFactory(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Each call returns a new client. Callers own it and must call dispose() when finished.
         */
        public BillingClient create() {
            return new AmazonBillingClientImpl(context);
        }
    }

    /**
     * startSetup reports success as soon as the Amazon listener is registered. User data loading
     * then continues in the background.
     */
    interface SetupFinishedListener {
        /**
         * Billing Client 설정이 끝났을 때 호출된다.
         *
         * @param result 설정 결과. {@code null}이 아니다.
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * This is called for failures too. A failed request still arrives here, so callers must check
     * the response rather than treat the call as success.
     */
    interface ResponseListener {
        /**
         * 요청이 완료되면 호출된다.
         * <p>
         * 반환되는 {@link BillingResponse}는 요청의 성공, 실패 여부를 판단하기 위해 {@link BillingResponses#isSuccess(BillingResponse)} 메소드를 사용한다.
         *
         * @param response {@link BillingResponse}. {@code null}이 아니다.
         */
        void onResponse(@NonNull BillingResponse response);
    }

    /**
     * Only one purchase listener is held at a time. Setting a new one replaces the old one, and
     * purchase results that arrive while none is set are dropped.
     */
    interface PurchaseListener {
        /**
         * 구매 건이 Amazon IAP에서 처리 되었을 때 Callback 되어 수신된다.
         *
         * @param response BillingResponse
         */
        void onPurchaseResponse(@NonNull BillingResponse.PurchaseBillingResponse response);
    }

    /**
     * Billing Client 설정을 시작한다.
     *
     * @param listener {@link SetupFinishedListener}. {@code null}이 아니어야 한다.
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Billing Client가 더이상 필요하지 않다면 해제한다.
     */
    @UiThread
    void dispose();

    // ---- Public APIs

    /**
     * Billing API 버전을 조회한다.
     * Gets Billing API Version.
     *
     * @return Billing API Version. {@code null}이 아니다.
     */
    @NonNull
    String getBillingApiVersion();

    /**
     * In-App 구매를 시작한다. 구매 완료 결과는 {@link PurchaseListener} 로 수신된다.
     *
     * @param productId 제품 ID. {@code null}이 아니다.
     */
    void launchBillingFlow(@NonNull String productId);

    // ---- Query Product

    /**
     * 제품 정보를 동기식으로 조회한다.
     *
     * @param skuList 제품 ID 리스트. {@code null}이 아니다.
     * @return 제품 정보 리스트. {@code null}이 아니다.
     * @throws BillingException    Exception on error.
     * @throws InterruptedException Interrupted.
     */
    @WorkerThread
    @NonNull
    List<Product> queryProducts(@NonNull List<String> skuList) throws BillingException, InterruptedException;

    /**
     * 제품 정보를 비동기식으로 조회한다.
     *
     * @param skuList  제품 ID 리스트. {@code null}이 아니다.
     * @param listener 완료 {@link ResponseListener}. {@code null}이 아니다.
     */
    void queryProductsAsync(@NonNull List<String> skuList, @NonNull ResponseListener listener);

    // ---- Mark Order as Fulfilled

    /**
     * 구매 건에 대한 수신 확인을 처리한다.
     * <p>
     * 지급 완료 후 수신확인을 호출해야 한다.
     *
     * @param receiptId 영수증 ID. {@code null}일 수 있다.
     * @throws BillingException    Exception on error.
     * @throws InterruptedException Interrupted.
     */
    @WorkerThread
    void fulfillReceipt(@Nullable String receiptId) throws BillingException, InterruptedException;

    /**
     * 구매 건에 대한 수신 확인을 처리한다.
     * <p>
     * 지급 완료 후 수신확인을 호출해야 한다.
     *
     * @param receiptId 영수증 ID. {@code null}일 수 있다.
     * @param listener  완료 {@link ResponseListener}. {@code null}이 아니다.
     */
    void fulfillReceiptAsync(@Nullable String receiptId, @NonNull ResponseListener listener);

    // ---- Query Transactions

    /**
     * 구매, 유효성검증 상태를 확인할 정보가 있는 트랜잭션 리스트를 조회한다.
     * <p>
     * 이 데이터를 Market 에서 발행한 Receipt ID를 비교해서 미지급된 구매가 있는지
     * 확인할 수 있다.
     *
     * @return UserAndReceipt data. 사용자 정보 및 영수증 리스트. {@code null}이 아니다.
     * @throws BillingException    Exception on error.
     * @throws InterruptedException Interrupted.
     */
    @WorkerThread
    @NonNull
    Pair<UserData, List<Receipt>> getPurchaseUpdates() throws BillingException, InterruptedException;

    /**
     * 구매, 유효성검증 정보가 있는 트랜잭션 건을 조회한다.
     * <p>
     * 이 데이터를 Market 에서 발행한 Receipt ID를 비교해서 미지급된 구매가 있는지
     * 확인할 수 있다.
     *
     * @param listener 완료 {@link ResponseListener}. {@code null}이 아니다.
     */
    void queryPurchaseUpdatesAsync(@NonNull ResponseListener listener);

    /**
     * 구매, 수신확인 정보가 있는 트랜잭션이 생성될때 수신하기 위한 Listener를 등록한다.
     *
     * @param purchaseListener {@code null}이어도 된다.
     */
    void setPurchaseListener(@Nullable PurchaseListener purchaseListener);

    // ---- User Info

    /**
     * 사용자 정보를 조회한다.
     *
     * @return UserData
     * @throws BillingException Exception on error.
     */
    @NonNull
    UserData getMarketUserData() throws BillingException;

    /**
     * 사용자 ID를 조회한다.
     *
     * @return User id. {@code null}이 아님.
     * @throws BillingException Exception on error.
     */
    @NonNull
    String getMarketUserId() throws BillingException;

    /**
     * 현재 구매용 Marketplace를 조회한다.
     *
     * @return Marketplace where the purchase occurred. {@code null}이 아니다.
     * @throws BillingException Exception on error.
     */
    @NonNull
    String getMarketplace() throws BillingException;
}
