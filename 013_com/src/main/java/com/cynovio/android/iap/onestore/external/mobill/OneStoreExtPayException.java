/*
 * Wraps an `ExtPayPurchaseResponse` in a checked exception whose message joins the error code, the
 * status and, when present, the error message.
 */
package com.cynovio.android.iap.onestore.external.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.ExtPayPurchaseResponse;
import com.cynovio.android.util.TextUtil;

/**
 * Exception for the {@link ExtPayPurchaseResponse}.
 */
public final class OneStoreExtPayException extends Exception {
    private static final long serialVersionUID = 2760534339709583848L;

    private final ExtPayPurchaseResponse mResponse;

    public OneStoreExtPayException(@NonNull ExtPayPurchaseResponse response) {
        // Example: error code 3, status "ERROR" and an empty message give "3:ERROR"; with the
        // message "timeout" the result is "3:ERROR:timeout".
        super(response.getErrorCode() + ":" + response.getStatus()
                + (TextUtil.isEmpty(response.getErrorMessage()) ? "" : ":" + response.getErrorMessage()));
        mResponse = response;
    }

    /**
     * Retrieves the In-App Purchase result.
     *
     * @return The In-App Purchase result.
     */
    @NonNull
    public ExtPayPurchaseResponse getResponse() {
        return mResponse;
    }
}
