/*
 * Checked exception carrying an integer result code, convertible to and from OcrResult so that
 * code, message and cause survive the round trip.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OcrException extends Exception {
    private static final long serialVersionUID = -5955321985587387686L;
    private final int mCode;


    public OcrException(int code, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);

        mCode = code;
    }

    public OcrException(@Nullable String message, @Nullable Throwable cause) {
        // Without an explicit code the exception uses -1.
        this(-1, message, cause);
    }


    public OcrException(@NonNull OcrResult result) {
        this(result.getCode(), result.getMessage(), result.getCause());
    }


    public OcrResult toResult() {
        return new OcrResult(mCode, getMessage(), getCause());
    }
}
