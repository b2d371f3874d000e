package com.cynovio.android.ocr.api;

import androidx.annotation.Nullable;

/**
 * A failed OCR server call: the HTTP status, the server's result code, or -1 for a failure on the
 * client side.
 */
public class OcrApiException extends Exception {
    private static final long serialVersionUID = 2630142551718462519L;

    private final int code;

    public OcrApiException(int code, @Nullable String message) {
        super(message);
        this.code = code;
    }

    public OcrApiException(int code, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
