package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * SDK 외부결제에서만 사용하는 MobiLL 클라이언트 인터페이스이다.
 * <p>
 * SDK 외부결제 구매에 대한 검증을 위해 구매 정보를 조회하는 기능을 제공한다.
 */
public interface ExtPayMobillClient extends MobillClient {
    /**
     * SDK 외부결제 구매 응답 Listener
     */
    interface ExtPayPurchaseResponseListener {
        /**
         * SDK 외부결제 구매 결과 반환
         *
         * @param response 응답 결과
         */
        void onResponse(@NonNull ExtPayPurchaseResponse response);
    }

    /**
     * SDK 외부결제 구매 정보를 조회한다.
     *
     * @param params 구매 내역 조회 파라미터
     * @return SDK 외부결제 구매 정보
     * @throws MobillException 구매 정보 조회 중 에러가 발생한 경우
     */
    @WorkerThread
    ExtPayMobillPurchase queryExternalPurchase(@NonNull QueryExternalPurchaseParams params) throws MobillException;
}
