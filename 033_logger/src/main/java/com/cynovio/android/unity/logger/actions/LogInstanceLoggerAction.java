package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.InstanceLoggerManager;
import com.cynovio.android.unity.logger.LoggerPluginResultCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type Instance Logger log action.
 */
public class LogInstanceLoggerAction extends UnityAction {

    private final static String TAG = LogInstanceLoggerAction.class.getSimpleName();

    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/{projectKey}/log");

    private static final String LOG_TYPE = "type";
    private static final String LEVEL_KEY = "level";
    private static final String MESSAGE_KEY = "message";
    private static final String USER_FIELDS_KEY = "userFields";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull final CynoVioUnityRequest request) {
        final JSONObject payload = request.getPayload();
        UnityLog.d(TAG, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Any missing key among type, level and message gets the same message naming all three.
        if (!ValidatePayload.hasParameters(payload, new String[]{LOG_TYPE})
                || !ValidatePayload.hasParameters(payload, new String[]{LEVEL_KEY})
                || !ValidatePayload.hasParameters(payload, new String[]{MESSAGE_KEY})) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("InstanceLogger.Log must have %s, %s, %s parameters", LOG_TYPE, LEVEL_KEY, MESSAGE_KEY))
                    .build();
        }

        // The key comes from the request path, so it must match the projectKey given in the
        // payload of the earlier initialize request.
        final String projectKey = request.getPathVariable("projectKey");

        Logger logger = InstanceLoggerManager.getInstance().getLogger(projectKey);
        if(logger == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST construct logger")
                    .build();
        }

        String level = payload.optString(LEVEL_KEY);
        String message = payload.optString(MESSAGE_KEY);
        String logType = payload.optString(LOG_TYPE);
        // toMap returns null when userFields is absent, and the null check below then leaves the
        // builder's user fields unset.
        Map<String, Object> userFields = toMap(payload.optJSONObject(USER_FIELDS_KEY));
        UnityLog.d(TAG, String.format("LogType:%s,Level:%s,Message:%s,UserFields:%s", logType, level, message, userFields));

        // The level is upper-cased before lookup, so "warn" is tried as "WARN". DEBUG is the
        // default argument given to toLevel for names it does not match.
        LogEntry.Builder logEntryBuilder = LogEntry.newBuilder()
                .setLogType(logType)
                .setLogLevel(LogLevel.toLevel(level.toUpperCase(), LogLevel.DEBUG))
                .setLogMessage(message);

        if(userFields != null) {
            logEntryBuilder.setUserFields(userFields);
        }

        LogEntry logEntry = logEntryBuilder.build();

        logger.log(logEntry);
        return NativeMessage.newBuilder(request)
                .build();
    }

    /**
     * Flattens a JSON object into a map of string values, storing each value in its optString
     * form. For example, {"score": 10} becomes score -> "10", and a nested object becomes its JSON
     * text.
     */
    private Map<String, Object> toMap(@Nullable JSONObject jsonObject) {
        Map<String, Object> result = new HashMap<>();
        // A null input returns null rather than an empty map, and the caller uses that to decide
        // whether to set user fields.
        if (jsonObject == null) {
            return null;
        }

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Empty keys are dropped, so a payload like {"": 1} yields an empty map.
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value = jsonObject.optString(key);
            if (value == null) {
                continue;
            }

            result.put(key, value);
        }

        return result;
    }
}
