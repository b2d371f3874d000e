/*
 * Wraps a BillingResult as a checked exception so that the synchronous billing calls can report
 * failure; the result stays available and its cause is reused.
 */
package com.cynovio.android.iap.huawei.billing;

import androidx.annotation.NonNull;

public class BillingException extends Exception {
    private static final long serialVersionUID = 1667829580053812182L;
    @NonNull
    private final BillingResult mResult;

    public BillingException(@NonNull BillingResult result) {
        // The message joins code and text with a colon; for example, NO_RESULT gives "6:No
        // result.".
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        this.mResult = result;
    }

    @NonNull
    public BillingResult getResult() {
        return this.mResult;
    }
}
