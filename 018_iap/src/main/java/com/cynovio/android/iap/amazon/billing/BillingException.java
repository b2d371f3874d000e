/*
 * Checked exception wrapping a BillingResponse's status. Its message joins the status code and
 * message with a colon, so 3 and "No data." give "3:No data.", and getBillingRequestStatus returns
 * the status itself.
 */
package com.cynovio.android.iap.amazon.billing;

import androidx.annotation.NonNull;

/**
 * Billing Exception을 정의한 클래스
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = 332149002867040381L;

    private final BillingResult mBillingRequestStatus;

    public BillingException(@NonNull BillingResponse billingResponse) {
        super(billingResponse.getStatus().getCode() + ":" + billingResponse.getStatus().getMessage());
        mBillingRequestStatus = billingResponse.getStatus();
    }

    @NonNull
    public BillingResult getBillingRequestStatus() {
        return mBillingRequestStatus;
    }
}
