package com.cynovio.android.iap.onestore.v16.billing;

/**
 * Fixed message texts that pair with the codes in BillingResponses and with the
 * receipt-verification error response.
 */
final class BillingMessages {
    static final String SUCCESS = "Success.";
    static final String BILLING_CLIENT_NULL = "Billing client can't be null.";
    static final String NO_RESPONSE = "No response.";
    static final String NO_RESULT = "No result.";
    static final String NO_DATA = "No data.";
    static final String RECEIPT_VERIFICATION_ERROR = "Receipt verification error.";
}
