package com.cynovio.android.iap.onestore.external.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.ExtPayPurchaseResponse;

/**
 * Listener interface that receives an In-App Purchase result.
 */
public interface ExtPayPurchaseListener {
    /**
     * Called to deliver the In-App Purchase result.
     *
     * @param response The In-App Purchase result.
     */
    void deliverResponse(@NonNull ExtPayPurchaseResponse response);
}
