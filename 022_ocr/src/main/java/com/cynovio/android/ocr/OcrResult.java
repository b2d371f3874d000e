/*
 * Immutable outcome of an operation: an integer code plus an optional message and cause, with
 * value equality over all three.
 */
package com.cynovio.android.ocr;

import androidx.annotation.Nullable;

import java.util.Objects;

public class OcrResult {
    public static final int SUCCESS = OcrResultCodes.SUCCESS;

    private final int resultCode;
    @Nullable
    private final String resultMessage;
    @Nullable
    private final Throwable resultCause;


    OcrResult(int code) {
        this(code, null, null);
    }

    OcrResult(int code, @Nullable String message, @Nullable Throwable cause) {
        resultCode = code;
        resultMessage = message;
        resultCause = cause;
    }


    /**
     * Success depends on the code alone, so a zero code with any message counts as success.
     */
    public boolean isSuccess() {
        return resultCode == SUCCESS;
    }

    public int getCode() {
        return resultCode;
    }

    @Nullable
    public String getMessage() {
        return resultMessage;
    }

    @Nullable
    public Throwable getCause() {
        return resultCause;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OcrResult result = (OcrResult) o;

        // Causes are compared with Objects.equals, which for Throwable means the same instance
        // unless the class overrides equals, so results wrapping separately created exceptions are
        // unequal.
        return resultCode == result.resultCode &&
                Objects.equals(resultMessage, result.resultMessage) &&
                Objects.equals(resultCause, result.resultCause);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resultCode, resultMessage, resultCause);
    }
}
