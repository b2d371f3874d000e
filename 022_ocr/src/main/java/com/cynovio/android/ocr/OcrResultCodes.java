/*
 * Integer result codes stored in OcrResult, where zero means success.
 */
package com.cynovio.android.ocr;

public class OcrResultCodes {
    public static final int SUCCESS = 0x00000000;
    public static final int USER_CANCELED = 0x00000001;
    public static final int SERVICE_UNAVAILABLE = 0x00000002;
}
