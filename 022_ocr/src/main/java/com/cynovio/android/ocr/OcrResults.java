/*
 * Shared result constants for success and user cancellation, plus public factory methods that
 * reach OcrResult's package-private constructor.
 */
package com.cynovio.android.ocr;

import androidx.annotation.Nullable;

public class OcrResults {
    public static final OcrResult SUCCESS = new OcrResult(
            OcrResultCodes.SUCCESS, OcrResultMessages.SUCCESS, null);

    /**
     * The two-argument form leaves the cause null.
     */
    public static OcrResult newResult(int code, @Nullable String message) {
        return new OcrResult(code, message, null);
    }

    public static OcrResult newResult(int code, @Nullable String message, @Nullable Throwable cause) {
        return new OcrResult(code, message, cause);
    }

    public static final OcrResult CANCELED =
            newResult(OcrResultCodes.USER_CANCELED, OcrResultMessages.USER_CANCELED, null);
}
