package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * The billing results this wrapper reports on its own, with the Play Billing response codes.
 */
class BillingErrors {
    static final BillingResult OK = newResult(0, "");
    static final BillingResult CLIENT_NULL = newResult(-1, "The billing client is not set up.");
    static final BillingResult NO_RESULT = newResult(-3, "No result from the billing service.");
    static final BillingResult NO_DATA = newResult(6, "The billing service returned no data.");

    @NonNull
    private static BillingResult newResult(int responseCode, @NonNull String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
