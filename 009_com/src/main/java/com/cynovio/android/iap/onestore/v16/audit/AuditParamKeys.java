package com.cynovio.android.iap.onestore.v16.audit;

/**
 * Keys of audit parameter with in {@link IapAuditLogger}.
 */
public final class AuditParamKeys {

    /**
     * ONE store billing service api version.
     */
    static final String KEY_BILLING_API_VERSION = "billingApiVersion";

    /**
     * All of purchase history.
     */
    static final String KEY_TXT_PURCHASE_HISTORY = "txtPurchaseHistory";

    /**
     * Product Id list.
     */
    static final String KEY_PRODUCT_IDS = "productIDs";
}
