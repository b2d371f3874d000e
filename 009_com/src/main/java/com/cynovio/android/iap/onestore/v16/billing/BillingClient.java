package com.cynovio.android.iap.onestore.v16.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.util.Validate;
import com.skplanet.dodo.pdu.Response;

import java.util.List;

/**
 * OneStore 연동을 위한 Billing 클라이언트 인터페이스이다.<br>
 * {@link BillingClient.BillingClientBuilder}를 이용해 인스턴스를 생성한 뒤, {@link #startSetup(BillingSetupFinishedListener)} 함수를 호출하여 초기 설정을 진행한다. <br>
 * 응답 콜백 {@link BillingClient.BillingSetupFinishedListener#onSetupFinished(IapResult)} 가 호출되면 정상적으로 설정이 되었을 때의 응답인
 * {@link BillingResponses#SUCCESS} 가 포함되어 있는 응답 인지 확인한 뒤 인앱 상품 조회를 사용할 수 있다.
 */
public interface BillingClient {
    /**
     * 초기 설정을 수행하고, 응답을 수신한다.
     *
     * @param billingSetupFinishedListener 초기 설정 결과 콜백
     */
    @UiThread
    void startSetup(@NonNull BillingSetupFinishedListener billingSetupFinishedListener);

    /**
     * {@link BillingClient}의 인스턴스를 종료하고 접속을 종료한다.
     */
    @UiThread
    void dispose();

    /**
     * 스토어 코드를 반환한다.
     *
     * @return 스토어 코드
     */
    @NonNull
    String getStoreCode();

    /**
     * 결제 요청을 생성한다. 결제 결과는 {@link #setUpdateListener(BillingResponseListener)}로 설정된 결과 콜백으로 수신된다.
     *
     * @param activity      Activity (최상단)
     * @param productId     상품 ID
     * @param developerInfo 개발자 정의 페이로드 (TID)
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull String productId, @NonNull String developerInfo);

    /**
     * 상품 목록을 요청한다.<br>
     * {@link BillingClient}의 {@link #startSetup(BillingClient.BillingSetupFinishedListener)} 가 호출된 상태에서만 인앱 상품
     * 조회를 사용할 수 있다. <br>
     * 응답 처리는 {@link BillingClient.ResponseCallback#onResponse(Response)} 에서 정의된 코드를 이용해 정의한다.
     *
     * @return 상품 목록
     */
    @WorkerThread
    @NonNull
    List<Response.Product> queryProducts() throws BillingException, InterruptedException;

    /**
     * 상품 목록을 요청한다.
     *
     * @param responseListener 조회 결과 콜백
     */
    void queryProductInfo(@NonNull BillingClient.ResponseCallback responseListener);

    /**
     * 인앱 상품 영수증 검증을 수행한다.
     *
     * @param txId    거래 ID
     * @param receipt 영수증
     */
    @WorkerThread
    void verifyReceipt(@NonNull String txId, @NonNull String receipt) throws BillingException, InterruptedException;

    /**
     * 인앱 상품 영수증 검증을 수행한다.
     *
     * @param txId             거래 ID
     * @param receipt          영수증
     * @param responseListener 응답 콜백
     */
    void verifyReceipt(@NonNull String txId, @NonNull String receipt, @NonNull BillingClient.ResponseCallback responseListener);

    /**
     * 인앱 상품 소비 처리를 수행한다.
     *
     * @param productId 상품 ID
     */
    @WorkerThread
    void consumeProduct(@NonNull String productId) throws BillingException, InterruptedException;

    /**
     * 인앱 상품 소비 처리를 수행한다.
     *
     * @param productId        상품 ID
     * @param responseListener 응답 콜백
     */
    void consumeProduct(@NonNull String productId, @NonNull BillingClient.ResponseCallback responseListener);

    /**
     * 구매 내역을 조회한다.
     *
     * @param productList 상품 목록
     */
    @WorkerThread
    List<Response.Product> queryPurchaseHistory(@NonNull List<String> productList) throws BillingException, InterruptedException;

    /**
     * 구매 내역을 조회한다.
     *
     * @param productList 상품 목록
     * @param callback    응답 콜백
     */
    void queryPurchaseHistory(@NonNull List<String> productList, @NonNull BillingClient.ResponseCallback callback);

    /**
     * 결제 콜백 리스너를 지정한다.<br>
     * 지정한 Listener로 결제 결과가 전달된다.
     *
     * @param listener {@link BillingClient.BillingResponseListener}의 구현체
     */
    void setUpdateListener(@Nullable BillingClient.BillingResponseListener listener);

    /**
     * {@link BillingClient}의 빌더.
     */
    final class BillingClientBuilder {
        /**
         * Stored as given; BillingClientImpl keeps only its application context.
         */
        @NonNull
        private final Context context;
        /**
         * Must be set before build(); there is no default.
         */
        @Nullable
        private String appId;

        /**
         * {@link BillingClient}의 빌더 만들기
         *
         * @param context {@link Context}
         */
        public BillingClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * 인앱 결제 서비스에서 사용할 App ID를 설정한다.
         *
         * @param appId App ID
         * @return Builder
         */
        public BillingClient.BillingClientBuilder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * {@link BillingClient} 만들기
         *
         * @return {@link BillingClient}
         */
        public BillingClient build() {
            Validate.notNull(appId, "App ID cannot be null.");
            // The new client has no plugin until startSetup runs. Until then, callback methods
            // answer CLIENT_NULL and blocking methods throw BillingException. Purchase results
            // reach the update listener only after startSetup registers the receiver.
            return new BillingClientImpl(context, appId);
        }
    }

    /**
     * OneStore와의 결제 결과를 비동기적으로 전달할 콜백을 정의한 인터페이스이다.
     */
    interface BillingResponseListener {
        /**
         * 결제 결과 콜백
         *
         * @param response 결제 결과
         */
        void onPurchaseResult(@NonNull Response response);
    }

    /**
     * OneStore와의 요청 응답을 비동기적으로 전달할 콜백을 정의한 인터페이스이다.
     */
    interface ResponseCallback {
        /**
         * 응답 콜백
         *
         * @param response 응답
         */
        void onResponse(@NonNull Response response);
    }

    /**
     * OneStore와의 연동 초기 설정 결과를 전달하기 위한 콜백을 정의한 인터페이스이다.
     */
    interface BillingSetupFinishedListener {
        /**
         * 초기 설정 결과 콜백
         *
         * @param result 초기 설정 결과
         */
        void onSetupFinished(@NonNull IapResult result);
    }
}
