/*
 * Sets a user field on the global CynoVioLogger from the "key" and "value" entries of a Unity
 * request payload. Validation runs in order: null payload, then empty key, then empty value. Each
 * failure returns INVALID_PARAMETER with its own message, so a caller learns about only the first
 * problem. The field is set only when all three checks pass.
 */
package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

/**
 * Add field with specified key, value, which are automatically saved with every log after setting.
 */
public class SetUserFieldLoggerAction extends UnityAction {
    private static final String TAG = "CynoVioUnityLogger.SetUserFieldAction";
    /**
     * This fixed URI has no project segment, which is what separates it from the per-project
     * instance action.
     */
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/setUserField");
    private static final String USER_FIELD_KEY = "key";
    private static final String USER_FIELD_VALUE = "value";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // Get parameter from payload
        JSONObject jsonPayload = request.getPayload();

        UnityLog.d(TAG, "payload: " + jsonPayload);

        // Replies are built from this action rather than from the request, so a failure is still
        // tied to this action when there is no payload.
        if (jsonPayload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // optString yields "" for a missing key, so the isEmpty checks below treat a missing key
        // and an empty one the same way.
        final String key = jsonPayload.optString(USER_FIELD_KEY);
        final String value = jsonPayload.optString(USER_FIELD_VALUE);

        if (TextUtils.isEmpty(key)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("setUserField must have \"key\" parameter")
                    .build();
        }
        // An empty value is refused here as well; for example {"key":"level"} passes the key check
        // but fails here because value reads as "".
        if (TextUtils.isEmpty(value)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("setUserField must have \"value\" parameter")
                    .build();
        }

        CynoVioLogger.setUserField(key, value);
        return NativeMessage.newBuilder(this)
                .build();
    }
}
