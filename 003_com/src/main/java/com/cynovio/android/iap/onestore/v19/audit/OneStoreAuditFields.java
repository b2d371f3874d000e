/*
 * Extends the inherited audit key names with two keys that the audit logger writes.
 */
package com.cynovio.android.iap.onestore.v19.audit;

import com.cynovio.android.iap.audit.IapAuditFields;

final class OneStoreAuditFields extends IapAuditFields {
    static final String BILLING_API_VERSION = "billingApiVersion";
    static final String IS_ACKNOWLEDGED = "isAcknowledged";
}
