/*
 * Verifies a purchase whose non-reserved payload carries a user id. The user id is checked against
 * the payload before the helper verifies the purchase, and that verification uses the payload's
 * price and the user id. The base class's call() drives this verification, followed by the status
 * change and consumption.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;

import java.security.NoSuchAlgorithmException;

/**
 * Purchase Verification Task using the developer payload containing the user ID.
 */
class VerifyUserPurchaseTask extends VerifyPurchaseTask<NonReservedPurchasePayload> {

    VerifyUserPurchaseTask(@NonNull GalaxyIapHelper iapServiceHelper,
                           @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                           @NonNull String userId,
                           @NonNull NonReservedPurchasePayload developerPayload) {
        super(iapServiceHelper, purchase, userId, developerPayload);
    }

    /**
     * The comparison is done by matchesUserId, which can throw NoSuchAlgorithmException. That
     * exception is wrapped so that callers only ever see IapException.
     */
    private void verifyUserId(@NonNull String userId, @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        try {
            if (!payload.matchesUserId(userId)) {
                // A mismatch fails before the helper is contacted, and the base class logs it
                // under "VERIFY_PURCHASE".
                throw new IapException(6, "Purchase made with another user ID.");
            }
        } catch (NoSuchAlgorithmException e) {
            // Converted through IapExceptions, so the base class still reports the failure and
            // checks its result code.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @NonNull
    @Override
    IapPurchase verify(@NonNull GalaxyIapHelper iapServiceHelper,
                       @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                       @NonNull String userId, @NonNull NonReservedPurchasePayload developerPayload)
            throws IapException {
        // user id verification
        verifyUserId(userId, developerPayload);

        // Reached only after the user id matched. Both the payload's price and the user id
        // are passed on.
        return iapServiceHelper.verifyUnreservedPurchase(purchase,
                developerPayload.getPrice(), userId);
    }
}
