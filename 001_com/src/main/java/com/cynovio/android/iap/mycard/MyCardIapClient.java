package com.cynovio.android.iap.mycard;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MyCardMobillReservationParams;
import com.cynovio.android.iap.mobill.MyCardMobillVerificationParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * MyCard 결제를 위한 클라이언트.
 */
public interface MyCardIapClient {
    /**
     * 구매 내역 변경 시 수신하는 콜백을 정의한다.
     */
    interface PurchaseUpdatedListener {
        /**
         * 구매 내역 변경 시 콜백.
         *
         * @param result            요청 처리 결과 정보
         * @param updatedPurchase   변경된 구매
         */
        void onPurchasesUpdated(@NonNull IapResult result, @Nullable MyCardUpdatedPurchase updatedPurchase);
    }

    /**
     * 클라이언트를 구성하는 요소.
     */
    final class MyCardIapClientBuilder {
        /**
         * The constructor, setters and build() are package-private, so only code in this package
         * can configure and create a client.
         */
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        /**
         * Unlike MyCardIapService.Builder, no zone default is assigned here, so build() fails
         * unless setServiceZone has been called.
         */
        @Nullable
        private ServiceZone serviceZone;
        /**
         * This is PurchaseUpdatedListener, which receives a single, possibly null,
         * MyCardUpdatedPurchase per call, not the IapService listener.
         */
        @Nullable
        private PurchaseUpdatedListener listener;

        /**
         * 클라이언트 빌더를 구성한다.
         *
         * @param context 콘텍스트
         */
        MyCardIapClientBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * 앱 키.
         *
         * @param appKey 앱 키
         * @return 구성 요소
         */
        MyCardIapClientBuilder setAppKey(@NonNull String appKey) {
            // Setters store values without checking them; null or empty values are rejected only
            // in build().
            this.appKey = appKey;
            return this;
        }

        /**
         * 서비스 영역을 설정한다.
         *
         * @param serviceZone 서비스 영역
         * @return 구성 요소
         * @see ServiceZone
         */
        MyCardIapClientBuilder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 구매 변경 리스너.
         *
         * @param purchaseUpdatedListener 구매 변경 리스너
         * @return 구성 요소
         * @see PurchaseUpdatedListener
         */
        MyCardIapClientBuilder setPurchasesUpdatedListener(@NonNull PurchaseUpdatedListener purchaseUpdatedListener) {
            this.listener = purchaseUpdatedListener;
            return this;
        }

        /**
         * 구성 요소를 사용하여 {@link MyCardIapClient} 인스턴스를 생성한다.
         *
         * @return MyCardIapClient 인스턴스
         */
        MyCardIapClient build() {
            // Checks run in the order app key, zone, listener, so the first missing value decides
            // which message is reported.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(listener, "Purchases updated listener cannot be null or empty.");

            // The validated values are passed to MyCardIapClientImpl, with the context passed
            // exactly as the builder received it.
            return new MyCardIapClientImpl(context, appKey, serviceZone, listener);
        }
    }

    /**
     * MyCard 결제를 위한 클라이언트에서 사용할 수 있는 콘텍스트 반환.
     *
     * @return 응용프로그램 콘텍스트
     */
    @NonNull
    Context getContext();

    /**
     * 앱 키를 반환한다.
     *
     * @return 앱 키
     */
    @NonNull
    String getAppKey();

    /**
     * 서비스 영역을 반환한다.
     *
     * @return 서비스 영역
     * @see ServiceZone
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * 스토어 코드를 반환한다.
     *
     * @return 스토어 코드
     */
    @NonNull
    String getStoreCode();

    /**
     * 클라이언트 설정을 시작하고, 완료되면 지정한 리스너를 호출한다.
     *
     * @param listener 클라이언트가 준비된 후 호출 할 리스너
     */
    @UiThread
    void startSetup(@NonNull IapClient.OnSetupFinishedListener listener);

    /**
     * 클라이언트를 해제한다.
     */
    @UiThread
    void dispose();

    /**
     * 주어진 제품 유형을 지원하는지 확인한다.
     *
     * @param productType 제품 유형
     * @return 지원 여부
     */
    boolean isSupportedProductType(@NonNull String productType);

    /**
     * 지원되는 제품 유형을 확인한다.
     *
     * @return 지원되는 제품 유형
     */
    @NonNull
    String[] getSupportedProductTypes();

    /**
     * SDK 버전을 반환한다.
     *
     * @return SDK 버전
     */
    @NonNull
    String getSdkVersion();

    /**
     * 지정한 상품 ID 들에 대한 상세 정보를 조회한다.
     *
     * @param params 쿼리 상품 상세 정보 파라미터
     * @return 조회한 상품 상세 정보 리스트
     * @throws IapException 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException;

    /**
     * 캐시된 상품 상세 정보를 조회한다.
     *
     * @param params    상품 상세 정보 쿼리 파라미터
     * @param productId 상품 ID
     * @return 조회한 상품 상세 정보
     * @throws IapException 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params, @NonNull String productId) throws IapException;

    /**
     * 구매를 위한 결제 절차를 실행시킨다.
     * <p>
     * {@link PurchaseUpdatedListener} 를 통해 결제 처리 결과를 전달받을 수 있다.
     * @param activity    결제 절차를 시작할 액티비티
     * @param reservation 결제 과정에 사용될 예약 정보
     * @param testMode    테스트 모드 사용 여부
     */
    @WorkerThread
    void launchPurchase(@NonNull Activity activity, @NonNull IapReservation reservation, boolean testMode);

    /**
     * MyCard 결제를 위한 예약을 수행한다.
     * <p>
     * 반환되는 {@link IapReservation} 로 결제할 수 있다.
     * </p>
     *
     * @param params 요청에 사용할 파라미터 정보
     * @return 결제 예약 정보
     * @throws IapException 예약에 실패한 경우
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(MyCardMobillReservationParams params) throws IapException;

    /**
     * 결제 모듈을 통해 획득한 구매를 검증한다.
     * <p>
     * 검증된 구매는 {@link IapPurchase} 개체로 반환된다.
     * </p>
     *
     * @param params 요청에 사용할 파라미터 정보
     * @return 구매 정보
     * @throws IapException 검증에 실패한 경우
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(MyCardMobillVerificationParams params) throws IapException;

    /**
     * 처리되었지만, 아직 소비되지 않은 소비성 상품들을 조회한다.
     *
     * @param params 쿼리 파라미터 정보
     * @return 소비되지 않은 상품 리스트
     * @throws IapException 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws IapException;

    /**
     * 현재 유효한 비소비성 상품들을 조회한다.
     *
     * @param params 쿼리 파라미터 정보
     * @return 유효한 구매 리스트
     * @throws IapException 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws IapException;
}
