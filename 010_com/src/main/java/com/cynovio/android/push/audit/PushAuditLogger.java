package com.cynovio.android.push.audit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends push events and failures to the SDK's audit log (012 {@link AuditLogger}) under the log
 * type "cynovio-push"; the action, push type, user id and token go into the log fields.
 */
public final class PushAuditLogger {
    private static final String LOG_TYPE = "cynovio-push";

    private PushAuditLogger() {
    }

    public static void log(@NonNull Context context, @NonNull LogLevel logLevel, @NonNull String action,
                           @NonNull String message, @Nullable String pushType, @Nullable String userId,
                           @Nullable String token, @Nullable Map<String, Object> attributes,
                           @Nullable Throwable throwable) {
        Map<String, Object> fields = new HashMap<>();
        if (attributes != null) {
            fields.putAll(attributes);
        }
        fields.put("action", action);
        fields.put("pushType", pushType);
        fields.put("userId", userId);
        fields.put("token", token);
        if (throwable != null) {
            fields.put("exception", Log.getStackTraceString(throwable));
        }
        AuditLogger.getInstance(context).log(LOG_TYPE, logLevel, message, fields);
    }

    public static void traceError(@NonNull Context context, @NonNull String action, @NonNull String message,
                                  @Nullable String pushType, @Nullable String userId, @Nullable String token,
                                  @Nullable Map<String, Object> attributes, @Nullable Throwable throwable) {
        log(context, LogLevel.ERROR, action, message, pushType, userId, token, attributes, throwable);
    }

    public static void traceError(@NonNull Context context, @NonNull String action, @NonNull String message,
                                  @Nullable String pushType, @Nullable Throwable throwable) {
        traceError(context, action, message, pushType, null, null, null, throwable);
    }

    public static void traceWithOldToken(@NonNull Context context, @NonNull String action, @NonNull String message,
                                         @Nullable String pushType, @Nullable String userId,
                                         @Nullable String newToken, @Nullable String oldToken) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("oldToken", oldToken);
        log(context, LogLevel.INFO, action, message, pushType, userId, newToken, attributes, null);
    }

    public static void traceErrorWithRequest(@NonNull Context context, @NonNull String action,
                                             @NonNull String message, @Nullable String pushType,
                                             @Nullable String userId, @Nullable String token,
                                             @Nullable String url, @Nullable String requestJson,
                                             @Nullable String responseJson, @Nullable Throwable throwable) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("url", url);
        attributes.put("request", requestJson);
        attributes.put("response", responseJson);
        traceError(context, action, message, pushType, userId, token, attributes, throwable);
    }
}
