package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.PurchaseEventParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;

import java.util.List;

/**
 * NHN Cloud In-App Purchase 모듈의 인터페이스
 */
public interface IapClient {

    /**
     * 초기화 완료에 대한 콜백 리스너
     */
    interface OnSetupFinishedListener {

        /**
         * 초기화 완료에 대한 콜백 메소드
         *
         * @param result IapResult 객체
         */
        void onSetupFinished(@NonNull IapResult result);

    }

    /**
     * 클라이언트를 초기화합니다.
     *
     * @param listener 초기화 완료 콜백 리스너
     */
    @UiThread
    void setup(@NonNull OnSetupFinishedListener listener);

    /**
     * 클라이언트의 리소스를 해제합니다.
     */
    @UiThread
    void dispose();

    /**
     * 전달해준 기능 문자열에 대해 지원 여부를 반환합니다.
     *
     * @param feature 기능 문자열
     * @return 지원 여부
     */
    boolean isFeatureSupported(@NonNull String feature);

    /**
     * 지원되는 상품의 타입 배열을 반환합니다.
     *
     * @return 지원되는 상품 타입 배열
     */
    @NonNull
    String[] getSupportedProductTypes();

    /**
     * MARKET 으로부터 상품 목록을 조회합니다.
     *
     * @return 조회된 {@code IapProduct} 객체 목록
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException;

    /**
     * MARKET 으로부터 상품 목록을 조회한 후 필터를 적용합니다.
     *
     * @param filter 모든 상품 목록 중에서 적용할 필터
     * @return 조회 및 필터가 적용된 {@code IapProduct} 객체 목록
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params, @NonNull Predicate<IapProduct> filter)
            throws IapException;

    /**
     * 상품 목록을 반환합니다.
     * 이미 조회된 상품 목록이 있을 경우 캐시에 저장된 상품 목록을 반환합니다.
     *
     * @return {@code IapProduct} 객체 목록
     */
    @WorkerThread
    @NonNull
    List<IapProduct> getProducts(@NonNull QueryProductDetailsParams params) throws IapException;

    /**
     * 상품 목록에 필터를 적용하여 반환합니다.
     *
     * @param filter 모든 상품 목록 중에서 적용할 필터
     * @return 필터가 적용된 {@code IapProduct} 객체 목록
     */
    @WorkerThread
    @NonNull
    List<IapProduct> getProducts(@NonNull QueryProductDetailsParams params, @NonNull Predicate<IapProduct> filter)
            throws IapException;

    /**
     * 상품 목록 중 상품 아이디와 일치하는 상품을 반환합니다.
     *
     * @param productId 상품 아이디
     * @return 조회된 상품 {@code IapProduct} 객체
     */
    @WorkerThread
    @NonNull
    IapProduct getProduct(@NonNull QueryProductDetailsParams params, @NonNull String productId) throws IapException;

    /**
     * 결제를 예약하고 예약 정보를 반환합니다.
     *
     * @param params 결제 예약 parameter
     * @return 결제예약 결과 정보
     */
    @WorkerThread
    @NonNull
    IapReservation requestReservation(@NonNull ReservationParams params) throws IapException;

    /**
     * 예약된 결제를 검증하고 결제 정보를 반환합니다.
     *
     * @param params 예약 결제 검증 parameter
     * @return 결제 결과 정보
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws IapException;

    /**
     * 예약되지 않은 결제를 검증하고 결제 정보를 반환합니다.
     *
     * @param params 비예약 결제 검증 parameter
     * @return 결제 결과 정보
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params) throws IapException;

    /**
     * 결제를 소비시킵니다.
     *
     * @param params 결제 상태 변경 parameter
     */
    @WorkerThread
    void consumePurchase(@NonNull ChangeStatusParams params) throws IapException;

    /**
     * 미소비 상태인 결제 목록을 조회합니다.
     *
     * @param params 미소비 상품 조회 parameter
     * @return 미소비된 Iap Purchase 객체 목록
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws IapException;

    /**
     * 사용자의 활성화된 결제 목록을 조회합니다.
     *
     * @param params 활성화된 결제 조회 parameter
     * @return 결제 객체 목록
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws IapException;

    /**
     * 사용자의 정기구독 상태 목록을 조회합니다.
     * 만료된 구독은 옵션에 따라 목록에서 제외됩니다.
     *
     * @param params 정기구독 상태 정보 조회 옵션
     * @return 정기구독 상태 정보 객체 목록
     */
    @WorkerThread
    @NonNull
    List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params)
            throws IapException;

    /**
     * 결제와 관련된 이벤트를 전송합니다.
     *
     * @param params 결제 이벤트 옵션
     */
    @WorkerThread
    void sendPurchaseEvent(@NonNull PurchaseEventParams params) throws IapException;

    /**
     * 애플리케이션 {@code Context} 객체를 반환합니다.
     *
     * @return {@code Context} 객체
     */
    @NonNull
    Context getContext();

    /**
     * In AbstractIapClient this is the package name held by the Mobill client.
     */
    @NonNull
    String getAppId();

    /**
     * In AbstractIapClient this returns the Mobill client's store code. It is not the per-purchase
     * user id, which IapPurchase and IapReservation carry separately.
     */
    @NonNull
    String getUserId();

    /**
     * The app key held by the Mobill client. It is returned as is and never validated here.
     */
    @NonNull
    String getAppKey();

    /**
     * 인앱 결제 ServiceZone 을 반환합니다.
     *
     * @return 인앱 결제 ServiceZone
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * 국가 코드를 반환합니다.
     *
     * @return 국가 코드
     */
    @NonNull
    String getCountryCode();
}
