package com.cynovio.android.ocr.api;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Public Key Type Constants
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({
        // Source retention means lint checks arguments against these two values, but nothing
        // enforces them at runtime.
        PublicKeyType.CREDIT_CARD,
        PublicKeyType.ID_CARD,
})
public @interface PublicKeyType {
    /**
     * Credit Card Key Type
     */
    String CREDIT_CARD = "credit-card";

    /**
     * ID card key type
     */
    String ID_CARD = "id-card";
}
