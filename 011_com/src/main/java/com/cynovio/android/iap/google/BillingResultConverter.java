package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.billing.BillingException;

import iap.helper.ResponseCodes;

/**
 * A helper class to convert {@code BillingResult} values to {@code IapResult} values.
 */
class BillingResultConverter {
    /**
     * Converts a {@code BillingResult} to a {@code IapResult}.
     *
     * @param billingResult the billing result
     * @return the in-app result
     */
    static IapResult fromBillingResult(@NonNull BillingResult billingResult) {
        // The result is wrapped in an exception so every IapResult carries a cause, even when
        // nothing was thrown.
        return fromBillingException(new BillingException(billingResult));
    }

    /**
     * Converts a {@code BillingException} to a {@code IapResult}.
     *
     * @param billingException the {@code BillingException}.
     * @return the in-app result
     */
    static IapResult fromBillingException(@NonNull BillingException billingException) {
        int responseCode = billingException.getBillingResult().getResponseCode();
        String debugMessage = billingException.getBillingResult().getDebugMessage();

        // The code is normalized for the result, but the raw code is used to pick the error
        // message.
        return new IapResult(
                ResponseCodes.normalizeCode(responseCode),
                ResponseCodes.getErrorMessage(responseCode, debugMessage),
                billingException);
    }
}
