/*
 * Declares an empty annotation that the compiler keeps only in source.
 */
package com.cynovio.android.iap.huawei.billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BillingMarker {
}
