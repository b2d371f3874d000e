package com.cynovio.android.iap.onestore.v16.audit;

/**
 * Names of audit task.
 */
public class AuditTaskNames {

    /**
     * Querying purchase history.
     */
    public static final String TASK_QUERY_PURCHASE_HISTORY = "QUERY_PURCHASE_HISTORY";

    /**
     * Verifying receipt.
     */
    public static final String TASK_RECEIPT_VERIFICATION = "RECEIPT_VERIFICATION";
}
