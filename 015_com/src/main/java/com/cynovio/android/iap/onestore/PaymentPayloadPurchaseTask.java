/*
 * Completes a OneStore purchase for a non-reserved payload: the purchase override first rejects a
 * payload whose user does not match the given user ID, then asks the service helper to buy at the
 * price carried by the payload.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

/**
 * A purchase task with new payload.
 */
class PaymentPayloadPurchaseTask extends PurchaseTask<NonReservedPurchasePayload> {

    /**
     * Class constructor.
     *
     * @param serviceHelper    Helper to connect OneStore service.
     * @param purchase         The purchaser information.
     * @param userId           The user id.
     * @param developerPayload New payload information.
     */
    PaymentPayloadPurchaseTask(@NonNull IapServiceHelper serviceHelper, @NonNull OneStorePurchase purchase,
                               @NonNull String userId, @NonNull NonReservedPurchasePayload developerPayload) {
        super(serviceHelper, purchase, userId, developerPayload);
    }

    /**
     * Returns quietly when the payload's isSameUser accepts userId; any other outcome aborts with
     * an IapException carrying code 6.
     */
    private void checkUserId(@NonNull String userId,
                             @NonNull NonReservedPurchasePayload payloadProductType) throws IapException {
        if (payloadProductType.isSameUser(userId)) {
            return;
        }

        throw new IapException(6,
                "Purchase made with another user ID.");
    }

    @NonNull
    @Override
    IapPurchase purchase(@NonNull IapServiceHelper serviceHelper,
                         @NonNull OneStorePurchase purchase, @NonNull String userId,
                         @NonNull NonReservedPurchasePayload payload) throws IapException {
        // The user check runs before the service call, so a mismatched payload never reaches
        // serviceHelper.purchase.
        checkUserId(userId, payload);

        // The payload price goes through IapServiceHelper.fromPrice before the call, and the
        // helper's IapPurchase is returned unchanged.
        return serviceHelper.purchase(purchase, IapServiceHelper.fromPrice(payload.getPrice()), userId);
    }
}
