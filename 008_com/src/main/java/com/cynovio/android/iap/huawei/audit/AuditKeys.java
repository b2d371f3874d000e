/*
 * Holds a map key shared by this package's audit logging code.
 */
package com.cynovio.android.iap.huawei.audit;

/**
 * Audit log keys.
 */
public final class AuditKeys {
    static final String billingApiVersionKey = "billingApiVersion";
}
