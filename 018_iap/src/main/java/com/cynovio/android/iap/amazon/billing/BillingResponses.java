package com.cynovio.android.iap.amazon.billing;

import androidx.annotation.NonNull;

import com.amazon.device.iap.model.RequestId;

/**
 * Utility class for response.
 */
public final class BillingResponses {

    /**
     * Determines that the billing response is successful.
     *
     * @param response Billing response.
     * @return {@code true} if the status code of the response is 0, otherwise {@code false}.
     */
    public static boolean isSuccess(@NonNull BillingResponse response) {
        // Only code 0 counts as success. Every other code is a failure, including the 6 that
        // several predefined responses share.
        return response.getStatus().getCode() == 0;
    }

    /**
     * Determines that the billing response is failure.
     *
     * @param response Billing response.
     * @return {@code true} if the status code of the response is not 0, otherwise {@code false}.
     */
    public static boolean isFailure(@NonNull BillingResponse response) {
        return !isSuccess(response);
    }

    static BillingResponse createResponse(int code, @NonNull String message) {
        // These responses carry a newly constructed RequestId rather than one taken from a store
        // request.
        return new BillingResponse(new RequestId(), new BillingResult(code, message));
    }
}
