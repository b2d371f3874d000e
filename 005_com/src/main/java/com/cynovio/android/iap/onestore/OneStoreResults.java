/*
 * Converts OneStore SDK results into library IapResults. ResultCodes normalizes the raw response
 * code and resolves the message from the code and the SDK's own message. The BillingException is
 * kept as the cause.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.billing.BillingException;

import sellefen.ResultCodes;

final class OneStoreResults {
    static IapResult toIapResult(@NonNull com.gaa.sdk.iap.IapResult result) {
        // A plain SDK result is first wrapped in a BillingException, so both overloads build their
        // result the same way.
        return toIapResult(new BillingException(result));
    }

    static IapResult toIapResult(@NonNull BillingException e) {
        com.gaa.sdk.iap.IapResult result = e.getIapResult();
        int resultCode = result.getResponseCode();
        String message = result.getMessage();

        return new IapResult(
                ResultCodes.normalizeCode(resultCode),
                ResultCodes.getMessage(resultCode, message),
                e);
    }
}
