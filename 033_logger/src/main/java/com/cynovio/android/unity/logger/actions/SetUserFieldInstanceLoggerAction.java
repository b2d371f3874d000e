/*
 * Sets a key/value user field on one project's logger instead of the global one. The project comes
 * from the projectKey path variable in the request URI. The checks run in a fixed order: the
 * payload must exist, it must have both "key" and "value", and InstanceLoggerManager must already
 * hold a logger for that project. Each failed check returns its own failure message, and only
 * after all three pass is setUserField called. A logger for the project must therefore be
 * registered with InstanceLoggerManager before this action is used, or the caller gets
 * NOT_INITIALIZE.
 */
package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;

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

import org.json.JSONObject;

/**
 * Sets a user field on the logger registered for the projectKey path variable rather than on the
 * global CynoVioLogger.
 */
public class SetUserFieldInstanceLoggerAction extends UnityAction {
    private static final String TAG = SetUserFieldInstanceLoggerAction.class.getSimpleName();
    /**
     * The {projectKey} segment of this template is what request.getPathVariable("projectKey")
     * reads later, which lets one action serve every project.
     */
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/{projectKey}/setUserField");
    private static final String KEY_KEY = "key";
    private static final String VALUE_KEY = "value";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // Get parameter from payload
        JSONObject jsonPayload = request.getPayload();

        // Logging comes before the null check, so a missing payload shows up in the log as the
        // text "null".
        UnityLog.d(TAG, "payload: " + jsonPayload);

        if (jsonPayload == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Presence is checked here through ValidatePayload, unlike the global action, which
        // instead rejects empty strings after reading them.
        if (!ValidatePayload.hasParameters(jsonPayload, new String[]{KEY_KEY, VALUE_KEY})) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("InstanceLogger.SetUserField must have %s, %s parameters", KEY_KEY, VALUE_KEY))
                    .build();
        }

        final String projectKey = request.getPathVariable("projectKey");
        // A null result means no logger was registered for this project key, and that case is
        // reported apart from bad parameters.
        final Logger logger = InstanceLoggerManager.getInstance().getLogger(projectKey);

        if (logger == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST construct logger")
                    .build();
        }

        // optString returns the string form of non-string JSON values, so a numeric value such as
        // 5 is stored as "5".
        final String key = jsonPayload.optString(KEY_KEY);
        final String value = jsonPayload.optString(VALUE_KEY);

        logger.setUserField(key, value);

        return NativeMessage.newBuilder(request)
                .build();
    }
}
