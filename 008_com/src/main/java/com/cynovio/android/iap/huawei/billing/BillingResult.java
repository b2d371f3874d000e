/*
 * Holds the outcome of a billing call: a code, a non-null message and an optional cause, all fixed
 * at construction. Success means exactly code 0, ResponseCode.SUCCESS; every other code,
 * ResponseCode.UNKNOWN included, counts as failure.
 */
package com.cynovio.android.iap.huawei.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class BillingResult {
    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    // Package-private, so code outside the package gets instances through BillingResults, which
    // fills an empty message from the code's default text.
    BillingResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    BillingResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    public boolean isSuccess() {
        return code == ResponseCode.SUCCESS;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @NonNull
    @Override
    public String toString() {
        return "BillingResult{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mCause=" + cause +
                '}';
    }
}
