package com.cynovio.android.iap.amazon.audit;

/**
 * The constants for Amazon IAP Log key names
 */
public final class BillingApiKeys {

    /**
     * The field key for the client's billing API version, which is written into every audit entry.
     */
    static final String BILLING_API_VERSION = "billingApiVersion";
}
