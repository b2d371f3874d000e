/*
 * Source-only annotation holding the string value used for the consumable product type.
 */
package com.cynovio.android.iap.amazon;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Product type values.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConsumableType {
    String CONSUMABLE = "consumable";
}
