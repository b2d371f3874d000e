/*
 * Shared BillingResponse constants for results this package produces itself. Each one is built
 * once through BillingResponses.createResponse and gets its own RequestId. Six constants share
 * code 6 and differ only in their message, so code that must tell them apart has to compare
 * instances or messages, not codes.
 */
package com.cynovio.android.iap.amazon.billing;

final class PredefinedResponses {
    /**
     * The only constant here with code 0, so the only one isSuccess accepts.
     */
    public static final BillingResponse SUCCESS =
            BillingResponses.createResponse(0, "Success.");

    public static final BillingResponse NOT_INITIALIZED =
            BillingResponses.createResponse(5, "Billing client is not initialized.");

    public static final BillingResponse NO_RESPONSE =
            BillingResponses.createResponse(6, "No response.");

    public static final BillingResponse NO_DATA =
            BillingResponses.createResponse(6, "No data.");

    public static final BillingResponse NO_RECEIPT_ID =
            BillingResponses.createResponse(6, "No receipt ID.");

    public static final BillingResponse NO_USER_DATA =
            BillingResponses.createResponse(6, "No user data.");

    public static final BillingResponse NO_USER_ID =
            BillingResponses.createResponse(6, "No user ID.");

    public static final BillingResponse NO_MARKETPLACE =
            BillingResponses.createResponse(6, "No marketplace.");
}
