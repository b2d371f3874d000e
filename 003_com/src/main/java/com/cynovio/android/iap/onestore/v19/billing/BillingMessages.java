/*
 * Holds the debug message texts that BillingResults pairs with response codes to build its
 * predefined IAP results.
 */
package com.cynovio.android.iap.onestore.v19.billing;

final class BillingMessages {
    static final String SUCCESS = "Success.";
    static final String USER_CANCELED = "User canceled.";
    static final String CLIENT_NULL = "Billing client can't be null.";
    static final String NO_RESPONSE = "No response.";
    static final String NO_DATA = "No data.";
    static final String ERROR = "Error.";
}
