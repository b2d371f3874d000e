package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;

import java.security.NoSuchAlgorithmException;

/**
 * Purchase Verification Task using the developer payload that includes the app key and user ID.
 */
class VerifyAppPurchaseTask extends VerifyPurchaseTask<ReservedPurchasePayload> {

    VerifyAppPurchaseTask(@NonNull GalaxyIapHelper iapServiceHelper,
                          @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                          @NonNull String userId, @NonNull ReservedPurchasePayload developerPayload) {
        super(iapServiceHelper, purchase, userId, developerPayload);
    }

    private void verifyAppIdAndUserId(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String userId,
                                      @NonNull ReservedPurchasePayload payload)
            throws IapException {
        // The app id comes from the helper, not from the caller. It is checked before the user id,
        // so an app mismatch is the one reported when both differ.
        String appId = iapServiceHelper.getAppKey();

        try {
            if (!payload.matchesAppKey(appId)) {
                throw new IapException(6, "Purchase made with another appKey");
            }
            if (!payload.matchesUserId(userId)) {
                throw new IapException(6, "Purchase made with another userID.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }


    @NonNull
    @Override
    IapPurchase verify(@NonNull GalaxyIapHelper iapServiceHelper,
                       @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                       @NonNull String userId, @NonNull ReservedPurchasePayload developerPayload)
            throws IapException {
        // app key and user id verification
        verifyAppIdAndUserId(iapServiceHelper, userId, developerPayload);
        // Unlike the user-payload variant, the user id is not passed here. Only the payload's
        // payment sequence goes with the purchase.
        return iapServiceHelper.verifyReservedPurchase(purchase,
                developerPayload.getPaymentSeq());
    }
}
