package com.cynovio.android.iap.mycard.audit;

/**
 * Audit log key list
 *
 */
public final class AuditKeys {

    /**
     * Billing API version key
     */
    static final String billingApiVersionKey = "billingApiVersion";

    /**
     * Billing auth code key
     */
    static final String authCodeKey = "authCode";
}
