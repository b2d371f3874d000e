package com.cynovio.android.iap.onestore.v19.billing;

import androidx.annotation.NonNull;

import com.gaa.sdk.iap.IapResult;

/**
 * Exception carrying a failed IAP result.
 */
public final class BillingException extends Exception {
    private static final long serialVersionUID = 3457738282032099762L;

    /**
     * The full result is kept so callers can read the response code, not just the message text.
     */
    private final IapResult mResult;

    /**
     * Instantiates a new billing exception.
     *
     * @param result the result
     */
    public BillingException(@NonNull IapResult result) {
        // The message takes the form "code:message"; for example, the user-cancel result gives
        // "1:User canceled.".
        super(result.getResponseCode() + ":" + result.getMessage());
        mResult = result;
    }

    /**
     * Gets result.
     *
     * @return the result
     */
    public IapResult getResult() {
        return mResult;
    }
}
