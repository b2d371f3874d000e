package com.cynovio.android.ocr.creditcard;

import com.cynovio.android.ocr.OcrDetectable;

/**
 * A interface of the object that can detect the credit-card surface.
 *
 * @see CreditCardRecognitionService
 */
public interface CreditCardDetectable extends OcrDetectable {
}
