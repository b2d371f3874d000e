/*
 * Fixed message strings paired with the codes of the same names in OcrResultCodes.
 */
package com.cynovio.android.ocr;

public class OcrResultMessages {
    public static final String SUCCESS = "Success.";
    public static final String USER_CANCELED = "User canceled.";
    public static final String SERVICE_UNAVAILABLE = "Service is unavailable.";
}
