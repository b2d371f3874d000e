package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * Tells success from error in a billing result.
 */
public class BillingResults {
    private static final int OK = 0;

    public static boolean isSuccess(@NonNull BillingResult result) {
        return result.getResponseCode() == OK;
    }

    public static boolean isError(@NonNull BillingResult result) {
        return !isSuccess(result);
    }
}
