/*
 * Reads a purchase reply Intent: its "responseCode" extra is mapped through OneStoreResult and
 * failures become exceptions; on success the purchase data and signature strings are kept for the
 * getters.
 */
package com.cynovio.android.iap.onestore.client.api;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class PurchaseResult {
    @Nullable
    private final String purchaseData;
    @Nullable
    private final String purchaseSignature;

    PurchaseResult(@NonNull Intent result) throws SecurityException, NeedUpdateException, OneStoreException {
        // An absent extra reads as -1, which is what fromResponseCode receives.
        int responseCode = result.getIntExtra("responseCode", -1);

        OneStoreResult iapResult = OneStoreResult.fromResponseCode(responseCode);
        if (iapResult.isFailure()) {
            switch (iapResult) {
                case RESULT_SECURITY_ERROR: {
                    throw new SecurityException();
                }
                case RESULT_NEED_UPDATE: {
                    throw new NeedUpdateException();
                }
                default: {
                    throw new OneStoreException(iapResult);
                }
            }

        }

        // getStringExtra returns null for an absent extra, so either field can be null even after
        // a successful code.
        purchaseData = result.getStringExtra("purchaseData");
        purchaseSignature = result.getStringExtra("purchaseSignature");
    }

    @Nullable
    String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    String getPurchaseSignature() {
        return purchaseSignature;
    }

}
