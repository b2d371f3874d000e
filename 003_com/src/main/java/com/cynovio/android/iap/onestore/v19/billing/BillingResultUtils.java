package com.cynovio.android.iap.onestore.v19.billing;

import androidx.annotation.NonNull;

import com.gaa.sdk.iap.IapResult;

/**
 * IAP result utility class.
 */
public final class BillingResultUtils {

    /**
     * Is success boolean.
     *
     * @param result the result
     * @return the boolean
     */
    public static boolean isSuccess(@NonNull IapResult result) {
        // Only response code 0 counts as success; every other code, including 1 for user cancel,
        // is a failure.
        return result.getResponseCode() == 0;
    }

    /**
     * Is failure boolean.
     *
     * @param result the result
     * @return the boolean
     */
    public static boolean isFailure(@NonNull IapResult result) {
        return !isSuccess(result);
    }

    /**
     * New result iap result.
     *
     * @param responseCode the response code
     * @param debugMessage the debug message
     * @return the iap result
     */
    static IapResult newResult(int responseCode, @NonNull String debugMessage) {
        // Builds a result from the given code and message; the predefined results in
        // BillingResults are made with this.
        return IapResult.newBuilder().setResponseCode(responseCode).setMessage(debugMessage).build();
    }
}
