package com.cynovio.android.iap.audit;

/**
 * Field keys of the IAP audit records; each store module adds its own keys in a subclass.
 */
public class IapAuditFields {
}
