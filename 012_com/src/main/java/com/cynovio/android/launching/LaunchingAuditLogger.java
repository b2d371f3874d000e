package com.cynovio.android.launching;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends launching failures to the shared AuditLogger under source "cynovio-core". The project,
 * zone, code and message go into the log fields.
 */
public class LaunchingAuditLogger {
    private static final String LOG_SOURCE = "cynovio-core";

    /**
     * Writes the same fields as the error variants, but at INFO level and with no extra fields.
     */
    static void logInfo(
            @NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone, int errorCode,
            @Nullable String errorMessage) {
        writeAuditLog(context, projectId, serviceZone, LogLevel.INFO, errorCode, errorMessage, null);
    }

    /**
     * Save error logs.
     *
     * @param context the context
     */
    public static void logError(@NonNull Context context, int errorCode) {
        // No project or zone is known here, so those fields are logged as null.
        writeAuditLog(context, null, null, LogLevel.ERROR, errorCode, null, null);
    }

    /**
     * Save error logs.
     *
     * @param context     the context
     * @param projectId   the launching project id
     * @param serviceZone the service zone
     * @param errorCode   the error code
     */
    public static void logError(
            @NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone,
            int errorCode) {
        writeAuditLog(context, projectId, serviceZone, LogLevel.ERROR, errorCode, null, null);
    }

    /**
     * Save error logs.
     *
     * @param context      the context
     * @param projectId    the launching project id
     * @param serviceZone  the service zone
     * @param errorCode    the error code
     * @param errorMessage the error message
     */
    public static void logError(
            @NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone,
            int errorCode, @Nullable String errorMessage) {
        writeAuditLog(context, projectId, serviceZone, LogLevel.ERROR, errorCode, errorMessage, null);
    }

    /**
     * Save error logs.
     *
     * @param context      the context
     * @param projectId    the launching project id
     * @param serviceZone  the service zone
     * @param errorCode    the error code
     * @param errorMessage the error message
     * @param logFields    the user fields
     */
    public static void logError(
            @NonNull Context context, @NonNull String projectId, @NonNull ServiceZone serviceZone,
            int errorCode, @Nullable String errorMessage, @Nullable Map<String, Object> logFields) {
        writeAuditLog(context, projectId, serviceZone, LogLevel.ERROR, errorCode, errorMessage, logFields);
    }

    private static void writeAuditLog(
            @NonNull Context context, @Nullable String projectId, @Nullable ServiceZone serviceZone,
            @NonNull LogLevel logLevel, int errorCode, @Nullable String errorMessage, @Nullable Map<String, Object> logFields) {
        // A map from the caller is filled in place, not copied. The fixed keys below overwrite any
        // caller entries that share their names.
        if (logFields == null) {
            logFields = new HashMap<>();
        }

        logFields.put("tcProjectID", projectId);
        logFields.put("serviceZone", serviceZone);
        logFields.put("errorCode", errorCode);
        logFields.put("errorMessage", errorMessage);

        // The log message is chosen by error code alone. The free-form errorMessage travels only
        // in the fields.
        AuditLogger.getInstance(context).log(LOG_SOURCE, logLevel, getErrorMessage(errorCode), logFields);
    }

    private static String getErrorMessage(int errorCode) {
        String resultMessage;
        switch (errorCode) {
            // Matches LaunchingResult.UNREGISTERED_PROJECT_CODE. Every other code gets the generic
            // message.
            case 9001:
                resultMessage = "[Android] Launching Fail - Unregistered or invalid project ID.";
                break;
            default:
                resultMessage = "[Android] Launching Fail - Unknown Error.";
        }

        return resultMessage;
    }
}
