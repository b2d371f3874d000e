/*
 * Registers a listener on the global CynoVioLogger at a Unity request's command. The payload must
 * name four Unity callback methods: success, filter, save and error. The action wraps those names
 * in a UnityLoggerListener, which later forwards each logger event to Unity. A null payload, or a
 * missing or null method name, ends the request early with an INVALID_PARAMETER failure, and no
 * listener is set.
 */
package com.cynovio.android.unity.logger.actions;

import android.support.annotation.NonNull;

import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set logger listener.
 */
public class SetLoggerListenerLoggerAction extends UnityAction {
    private static final String TAG = SetLoggerListenerLoggerAction.class.getSimpleName();

    @Override
    protected CynoVioUnityUri getUri() {
        return CynoVioUnityUri.parse("toast://logger/setLoggerListener");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // Get parameter from payload
        JSONObject jsonPayload = request.getPayload();
        if (jsonPayload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        final UnityLoggerListener.ListenerMethods listenerMethods;
        try {
            // JSONObject.getString throws when any of the four keys is missing or null, so a
            // partial set of names never produces a listener.
            listenerMethods = new UnityLoggerListener.ListenerMethods(jsonPayload);
        } catch (JSONException e) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Logger.SetLoggerListener must have method names of listener")
                    .build();
        }

        // The listener keeps this action only to read its transaction id, so later event messages
        // carry the id of this request.
        final UnityLoggerListener loggerListener = new UnityLoggerListener(this, listenerMethods);

        CynoVioLogger.setLoggerListener(loggerListener);

        // Reaching this point means the listener was handed to the logger; the reply sets no
        // result fields.
        return NativeMessage.newBuilder(this)
                .build();
    }
}
