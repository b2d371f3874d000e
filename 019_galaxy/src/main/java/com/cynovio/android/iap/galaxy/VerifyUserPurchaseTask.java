package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;

import java.security.NoSuchAlgorithmException;

/**
 * Purchase Verification Task using the developer payload containing the user ID.
 */
class VerifyUserPurchaseTask extends VerifyPurchaseTask<nncoh> {

    VerifyUserPurchaseTask(@NonNull nncoe iapServiceHelper,
                           @NonNull com.cynovio.android.iap.galaxy.client.nncoe purchase,
                           @NonNull String userId,
                           @NonNull nncoh developerPayload) {
        super(iapServiceHelper, purchase, userId, developerPayload);
    }

    /**
     * A user id mismatch fails with code 6. A NoSuchAlgorithmException from the payload check is
     * converted to an IapException.
     */
    private void verifyUserId(@NonNull String userId, @NonNull nncoh payload)
            throws IapException {
        try {
            if (!payload.nncoa(userId)) {
                throw new IapException(6, "Purchase made with another user ID.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @NonNull
    @Override
    IapPurchase verify(@NonNull nncoe iapServiceHelper,
                       @NonNull com.cynovio.android.iap.galaxy.client.nncoe purchase,
                       @NonNull String userId, @NonNull nncoh developerPayload)
            throws IapException {
        // user id verification
        verifyUserId(userId, developerPayload);

        // Reached only after the user id matched. Both the payload's nncoe() value and the user id
        // are passed on.
        return iapServiceHelper.nncoa(purchase,
                developerPayload.nncoe(), userId);
    }
}
