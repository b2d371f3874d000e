/*
 * Restricts scan orientation ints to HORIZONTAL (0) or VERTICAL (1) through a lint-checked IntDef.
 */
package com.cynovio.android.ocr.creditcard;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention means no runtime check, so raw ints from callers pass unchecked.
 */
@IntDef({CreditCardScanOrientation.HORIZONTAL, CreditCardScanOrientation.VERTICAL})
@Retention(RetentionPolicy.SOURCE)
public @interface CreditCardScanOrientation {
    /**
     * 수평 방향
     */
    int HORIZONTAL = 0;

    /**
     * 수직 방향
     */
    int VERTICAL = 1;
}
