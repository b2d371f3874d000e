/*
 * Verifies a purchase that carries a non-reserved payload. fetchPurchase first checks that the
 * payload was made for the given user. It then asks OneStoreManager.verifyUnreservedPurchase,
 * passing the payload's price converted to micros. The product type check, status change and
 * consumption are handled by VerifyPurchaseTask.call().
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

import java.security.NoSuchAlgorithmException;

/**
 * 구매 확인 작업 클래스.
 */
class VerifyPurchasePayloadTask extends VerifyPurchaseTask<NonReservedPurchasePayload> {
    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param purchase         구매 객체
     * @param userId           사용자 아이디
     * @param developerPayload 구매에 연결된 개발자 페이로드.
     */
    VerifyPurchasePayloadTask(@NonNull OneStoreManager iapServiceHelper, @NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull NonReservedPurchasePayload developerPayload) {
        super(iapServiceHelper, purchase, userId, developerPayload);
    }

    private void verifyUserId(@NonNull String userId, @NonNull NonReservedPurchasePayload developerPayload) throws IapException {
        try {
            // A mismatch is thrown with result code 6. VerifyPurchaseTask logs it and rethrows it
            // without consuming the purchase.
            if (!developerPayload.matchesUser(userId)) {
                throw new IapException(6, "Purchase made with another user ID.");
            }
        } catch (NoSuchAlgorithmException e) {
            // The checked hashing exception from matchesUser is converted to IapException.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @NonNull
    @Override
    IapPurchase fetchPurchase(@NonNull OneStoreManager iapServiceHelper, @NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull NonReservedPurchasePayload developerPayload) throws IapException {
        verifyUserId(userId, developerPayload);
        // The user check runs before the store call, so a mismatched payload never reaches the
        // store.
        return iapServiceHelper.verifyUnreservedPurchase(purchase, OneStoreManager.toMicros(developerPayload.getPrice()), userId);
    }
}
