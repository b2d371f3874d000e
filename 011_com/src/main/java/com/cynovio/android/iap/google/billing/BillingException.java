package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * A billing operation that ended with an error result.
 */
public class BillingException extends Exception {
    @NonNull
    private final BillingResult billingResult;

    public BillingException(@NonNull BillingResult billingResult) {
        super(billingResult.getDebugMessage());
        this.billingResult = billingResult;
    }

    @NonNull
    public BillingResult getBillingResult() {
        return billingResult;
    }
}
