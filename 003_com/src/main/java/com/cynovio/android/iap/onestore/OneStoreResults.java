/*
 * Converts ONE store billing results into this library's IapResult, keeping the billing exception
 * as the cause.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.v19.billing.BillingException;

import minotro.ResponseCodeUtil;

final class OneStoreResults {

    static IapResult toIapResult(@NonNull com.gaa.sdk.iap.IapResult billingResult) {
        // Wraps a raw result in a BillingException so that both entry points share one mapping
        // path.
        return toIapResult(new BillingException(billingResult));
    }

    static IapResult toIapResult(@NonNull BillingException billingException) {
        final com.gaa.sdk.iap.IapResult billingResult = billingException.getResult();
        final int responseCode = billingResult.getResponseCode();
        final String rawMessage = billingResult.getMessage();

        // ResponseCodeUtil maps the response code to a result code and builds the message from the
        // code and the raw message.
        return new IapResult(
            ResponseCodeUtil.toResultCode(responseCode),
            ResponseCodeUtil.getResultMessage(responseCode, rawMessage),
            billingException);
    }
}
