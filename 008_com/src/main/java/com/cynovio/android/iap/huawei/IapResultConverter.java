/*
 * Converts billing results and billing exceptions into IapResult values. It maps the numeric
 * response code and message through ErrorCodes and keeps the exception alongside.
 */
package com.cynovio.android.iap.huawei;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.huawei.billing.BillingException;
import com.cynovio.android.iap.huawei.billing.BillingResult;

import helper.ErrorCodes;

class IapResultConverter {

    /**
     * A plain BillingResult is first wrapped in a BillingException, so both entry points share one
     * mapping.
     */
    static IapResult fromBillingResult(@NonNull BillingResult billingResult) {
        return fromBillingException(new BillingException(billingResult));
    }

    static IapResult fromBillingException(@NonNull BillingException e) {
        int responseCode = e.getResult().getCode();
        String message = e.getResult().getMessage();
        return new IapResult(
                ErrorCodes.toErrorCode(responseCode),
                ErrorCodes.getErrorMessage(responseCode, message),
                e
        );
    }
}
