/*
 * Verifies a purchase made through a reservation. fetchPurchase checks the payload's user key hash
 * against the service's app key and the given user ID. It then asks
 * OneStoreManager.verifyReservedPurchase with the payload's payment sequence. The product type
 * check, status change and consumption are handled by VerifyPurchaseTask.call().
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

import java.security.NoSuchAlgorithmException;

/**
 * 예약 구매 확인 작업 클래스.
 */
class VerifyReservedPurchaseTask extends VerifyPurchaseTask<ReservedPurchasePayload> {
    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param purchase         구매 객체
     * @param userId           사용자 아이디
     * @param developerPayload 구매에 연결된 개발자 페이로드.
     */
    VerifyReservedPurchaseTask(@NonNull OneStoreManager iapServiceHelper, @NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull ReservedPurchasePayload developerPayload) {
        super(iapServiceHelper, purchase, userId, developerPayload);
    }

    private void verifyUserId(@NonNull OneStoreManager iapServiceHelper, @NonNull String userId, @NonNull ReservedPurchasePayload developerPayload) throws IapException {
        // matchesUser hashes the app key concatenated with the user ID, so the same user ID under
        // another app key also fails the check.
        final String appKey = iapServiceHelper.getAppKey();

        try {
            if (!developerPayload.matchesUser(appKey, userId)) {
                // Thrown with result code 6, which VerifyPurchaseTask logs and rethrows without
                // consuming.
                throw new IapException(6, "Purchase made with another app or user ID.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @NonNull
    @Override
    IapPurchase fetchPurchase(@NonNull OneStoreManager iapServiceHelper, @NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull ReservedPurchasePayload developerPayload) throws IapException {
        verifyUserId(iapServiceHelper, userId, developerPayload);
        // The payment sequence stored at reservation time identifies which reservation the store
        // should check this purchase against.
        return iapServiceHelper.verifyReservedPurchase(purchase, developerPayload.getPaymentSeq());
    }
}
