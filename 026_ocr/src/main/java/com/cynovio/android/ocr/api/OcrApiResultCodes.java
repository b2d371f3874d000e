package com.cynovio.android.ocr.api;

/**
 * OCR API Result Code
 */
public class OcrApiResultCodes {
    /**
     * Credit card information could not be recognized
     */
    public static final int CREDIT_CARD_INFO_NOT_FOUND = 4000111;

    /**
     * ID card info not found
     */
    public static final int ID_CARD_INFO_NOT_FOUND = 4000121;
}
