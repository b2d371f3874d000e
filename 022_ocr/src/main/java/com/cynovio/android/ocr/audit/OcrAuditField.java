package com.cynovio.android.ocr.audit;

/**
 * OCR audit log fields.
 */
public class OcrAuditField {
    /**
     * AppKey for CynoVio.
     */
    public static final String APP_KEY = "appKey";
    /**
     * SecretKey for CynoVio.
     */
    public static final String SECRET_KEY = "secretKey";
    /**
     * The type of OCR.
     *
     * @see OcrType
     */
    public static final String OCR_TYPE = "ocrType";
    /**
     * The error code of OCR.
     */
    public static final String ERROR_CODE = "errorCode";
    /**
     * The error message of OCR.
     */
    public static final String ERROR_MESSAGE = "errorMessage";
    /**
     * Stack trace of exception on OCR.
     */
    public static final String STACK_TRACE = "txtStackTrace";
}
