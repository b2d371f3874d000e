package com.cynovio.android.ocr.audit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * OCR audit logger.
 */
public class OcrAuditLogger {
    @VisibleForTesting
    static final String LOGGER_NAME = "cynovio-ocr";
    @Nullable
    private final String appKey;
    @Nullable
    private final String secretKey;
    @NonNull
    private final String ocrType;
    @NonNull
    private final AuditLogger logger;

    /**
     * Constructs {@link OcrAuditLogger} with ocr type.
     *
     * @param context Context.
     * @param ocrType OcrType OCR type.
     * @see OcrType
     */
    public OcrAuditLogger(@NonNull Context context, @NonNull String ocrType) {
        // App key and secret key stay null, but they are still put into every entry as null
        // values.
        this(context, ocrType, null, null);
    }

    /**
     * Constructs {@link OcrAuditLogger} with app key and secret key.
     *
     * @param context   Context.
     * @param ocrType   OcrType OCR type.
     * @param appKey    AppKey for CynoVio service.
     * @param secretKey SecretKey for CynoVio service.
     * @see OcrType
     */
    public OcrAuditLogger(@NonNull Context context, @NonNull String ocrType, @Nullable String appKey,
                          @Nullable String secretKey) {
        this.logger = AuditLogger.getInstance(context);
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.ocrType = ocrType;
    }

    /**
     * Caller fields are copied first. Then the OCR type, app key and secret key are put over them,
     * so these three win on a key clash. Every entry goes out at ERROR level under LOGGER_NAME.
     */
    private void logWithFields(@NonNull String message, @Nullable Map<String, Object> userFields) {
        final Map<String, Object> logFields = new HashMap<>();
        if (userFields != null) {
            logFields.putAll(userFields);
        }
        logFields.put(OcrAuditField.OCR_TYPE, ocrType);
        logFields.put(OcrAuditField.APP_KEY, appKey);
        logFields.put(OcrAuditField.SECRET_KEY, secretKey);
        logger.log(LOGGER_NAME, LogLevel.ERROR, message, logFields);
    }

    /**
     * Writes exception log.
     *
     * @param throwable Exception.
     */
    public void logError(@NonNull Exception throwable) {
        final Map<String, Object> userFields = new HashMap<>();
        userFields.put(OcrAuditField.STACK_TRACE, Log.getStackTraceString(throwable));
        // A null exception message becomes an empty message. Only the stack trace is added, with
        // no error code or error message field.
        logWithFields(TextUtil.emptyStringIfNull(throwable.getMessage()), userFields);
    }

    /**
     * Writes error log.
     *
     * @param ocrAuditLog OCR audit log.
     */
    public void logError(@NonNull OcrAuditLog ocrAuditLog) {
        // The log's own map is copied into a new one and never changed, so the same OcrAuditLog
        // can be logged again with the same fields.
        logWithFields(ocrAuditLog.getMessage(), ocrAuditLog.getUserFields());
    }
}
