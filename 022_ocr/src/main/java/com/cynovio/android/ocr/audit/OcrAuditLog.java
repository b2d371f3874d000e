package com.cynovio.android.ocr.audit;

import android.util.Log;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.api.OcrApiException;

import java.util.HashMap;
import java.util.Map;

/**
 * The OCR audit log message.
 */
public class OcrAuditLog {
    private final int errorCode;
    @NonNull
    private final String message;
    @NonNull
    private final Map<String, Object> userFields;

    /**
     * Constructs with message and API exception.
     *
     * @param message            Message.
     * @param ocrApiException OCR API exception.
     */
    public OcrAuditLog(@NonNull String message, @NonNull OcrApiException ocrApiException) {
        this.message = message;
        this.errorCode = ocrApiException.getCode();
        // User fields are built once from the exception and shared by every getUserFields call.
        // The error code is kept both as a field, which rate limiting reads, and in the map, which
        // is sent with the log.
        this.userFields = createUserFields(ocrApiException);
    }

    @NonNull
    private Map<String, Object> createUserFields(@NonNull OcrApiException exception) {
        Map<String, Object> userFields = new HashMap<>();
        userFields.put(OcrAuditField.ERROR_CODE, exception.getCode());
        userFields.put(OcrAuditField.ERROR_MESSAGE, exception.getMessage());
        userFields.put(OcrAuditField.STACK_TRACE, Log.getStackTraceString(exception));
        return userFields;
    }

    /**
     * Returns the error code.
     *
     * @return Error code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the message.
     *
     * @return Message.
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Returns the user data field map.
     *
     * @return The user data field map.
     */
    @NonNull
    public Map<String, Object> getUserFields() {
        return userFields;
    }
}
