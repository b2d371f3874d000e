package com.cynovio.android.ocr.audit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class defines string constants which indicate OCR types.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OcrType {
    /**
     * The text-recognition type of ID card.
     */
    String ID_CARD = "id-card";
    /**
     * The text-recognition type of credit card.
     */
    String CREDIT_CARD = "credit-card";
}
