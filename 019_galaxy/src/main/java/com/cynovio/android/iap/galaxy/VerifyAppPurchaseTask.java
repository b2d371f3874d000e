package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;

import java.security.NoSuchAlgorithmException;

/**
 * Purchase Verification Task using the developer payload that includes the app key and user ID.
 */
class VerifyAppPurchaseTask extends VerifyPurchaseTask<nncoo> {

    VerifyAppPurchaseTask(@NonNull nncoe iapServiceHelper,
                          @NonNull com.cynovio.android.iap.galaxy.client.nncoe purchase,
                          @NonNull String userId, @NonNull nncoo developerPayload) {
        super(iapServiceHelper, purchase, userId, developerPayload);
    }

    private void verifyAppIdAndUserId(@NonNull nncoe iapServiceHelper, @NonNull String userId,
                                      @NonNull nncoo payload)
            throws IapException {
        // The app id comes from the helper, not from the caller. It is checked before the user id,
        // so an app mismatch is the one reported when both differ.
        String appId = iapServiceHelper.nncob();

        try {
            if (!payload.nncoa(appId)) {
                throw new IapException(6, "Purchase made with another appKey");
            }
            if (!payload.nncob(userId)) {
                throw new IapException(6, "Purchase made with another userID.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }


    @NonNull
    @Override
    IapPurchase verify(@NonNull nncoe iapServiceHelper,
                       @NonNull com.cynovio.android.iap.galaxy.client.nncoe purchase,
                       @NonNull String userId, @NonNull nncoo developerPayload)
            throws IapException {
        // app key and user id verification
        verifyAppIdAndUserId(iapServiceHelper, userId, developerPayload);
        // Unlike the user-payload variant, the user id is not passed here. Only the payload's
        // nncoe() value goes with the purchase.
        return iapServiceHelper.nncoa(purchase,
                developerPayload.nncoe());
    }
}
