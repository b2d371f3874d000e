package com.cynovio.android.unity.logger.actions;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.InstanceLoggerManager;
import com.cynovio.android.unity.logger.InstanceLoggerSettingsSelector;

import org.json.JSONObject;

/**
 * The type Instance logger initialize action.
 */
public class InitializeInstanceLoggerAction extends UnityAction {

    private final static String TAG = InitializeInstanceLoggerAction.class.getSimpleName();

    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/{projectKey}/initialize");

    private static final String PROJECT_KEY_KEY = "projectKey";
    private static final String SERVICE_ZONE_KEY = "serviceZone";
    private static final String SETTING_KEY = "setting";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        final JSONObject payload = request.getPayload();
        UnityLog.d(TAG, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Each key is checked separately, but any missing one produces the same message listing
        // all three.
        if (!ValidatePayload.hasParameters(payload, new String[]{PROJECT_KEY_KEY})
                || !ValidatePayload.hasParameters(payload, new String[]{SERVICE_ZONE_KEY})
                || !ValidatePayload.hasParameters(payload, new String[]{SETTING_KEY})) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("InstanceLogger.Initialize must have %s, %s, %s parameters", PROJECT_KEY_KEY, SETTING_KEY, SERVICE_ZONE_KEY))
                    .build();
        }

        // createLogger needs a Context, so without the Unity activity no logger can be built and
        // the request fails as an internal error.
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        // The key is read from the payload, not from the {projectKey} path variable. The log
        // action looks loggers up by the path variable, so both must carry the same key.
        String projectKey = payload.optString(PROJECT_KEY_KEY);
        LoggerSettings loggerSettings = InstanceLoggerSettingsSelector.getSettings(payload.optString(SETTING_KEY));
        // An unrecognized or empty serviceZone string goes to toServiceZone with REAL as the
        // default argument.
        ServiceZone serviceZone = ServiceZone.toServiceZone(payload.optString(SERVICE_ZONE_KEY), ServiceZone.REAL);

        // createLogger returns false if this key is already registered. So if initialize is called
        // twice with the key "abc", the second call fails here.
        boolean isCreated = InstanceLoggerManager.getInstance().createLogger(unityActivity, projectKey, loggerSettings, serviceZone);
        if(!isCreated) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("Fail to create instance logger")
                    .build();
        }

        return NativeMessage.newBuilder(request)
                .build();
    }
}
