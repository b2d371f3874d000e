package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The entry that Unity calls with a request message ({@link CynoVioUnityRequest}): it runs the
 * action whose route matches the request URI and sends the reply to the plugin's game object,
 * method {@value #REPLY_METHOD_NAME}.
 */
public final class CynoVioUnityPlugin {

    private static final String TAG = "CynoVioUnityPlugin";

    public static final String REPLY_METHOD_NAME = "OnNativeMessage";

    /**
     * The actions of each plugin; a plugin that the app leaves out is skipped.
     */
    private static final String[] ACTION_CLASS_NAMES = {
            "com.cynovio.android.unity.logger.actions.InitializeLoggerAction",
            "com.cynovio.android.unity.logger.actions.LogLoggerAction",
            "com.cynovio.android.unity.logger.actions.SetUserFieldLoggerAction",
            "com.cynovio.android.unity.logger.actions.SetLoggerListenerLoggerAction",
            "com.cynovio.android.unity.logger.actions.ExceptionLoggerAction",
            "com.cynovio.android.unity.logger.actions.InitializeInstanceLoggerAction",
            "com.cynovio.android.unity.logger.actions.LogInstanceLoggerAction",
            "com.cynovio.android.unity.logger.actions.SetUserFieldInstanceLoggerAction",
            "com.cynovio.android.unity.iap.actions.InitializeIapAction",
            "com.cynovio.android.unity.iap.actions.PurchaseIapAction",
            "com.cynovio.android.unity.iap.actions.QueryProductDetailsIapAction",
            "com.cynovio.android.unity.iap.actions.QueryConsumableIapAction",
            "com.cynovio.android.unity.iap.actions.QueryActivatedPurchasesIapAction",
            "com.cynovio.android.unity.iap.actions.QuerySubscriptionsStatusIapAction",
            "com.cynovio.android.unity.iap.actions.RestorePurchasesIapAction",
    };

    private static final List<Class<? extends UnityAction>> ACTIONS = loadActions();

    private CynoVioUnityPlugin() {
    }

    public static void sendMessage(@NonNull String message) {
        CynoVioUnityRequest request;
        try {
            request = CynoVioUnityRequest.parse(message);
        } catch (JSONException e) {
            UnityLog.e(TAG, "Unable to read the message: " + message, e);
            return;
        }
        NativeMessage reply;
        try {
            UnityAction action = findAction(request);
            reply = action != null ? action.run(request) : NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.NOT_SUPPORTED_URI.getCode())
                    .setResultMessage("Not supported URI : " + request.getRequestUri())
                    .build();
        } catch (Exception e) {
            UnityLog.e(TAG, "Failed to run " + request.getRequestUri(), e);
            reply = NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage(String.valueOf(e))
                    .build();
        }
        new UnitySendMessageCallback(REPLY_METHOD_NAME).onCallback(reply.toString());
    }

    /**
     * @return a new action for the request, with the request's path variables set, or null
     */
    @Nullable
    private static UnityAction findAction(@NonNull CynoVioUnityRequest request) throws ReflectiveOperationException {
        for (Class<? extends UnityAction> type : ACTIONS) {
            UnityAction action = type.getDeclaredConstructor().newInstance();
            Map<String, String> pathVariables = action.getUri().match(request.getRequestUri());
            if (pathVariables != null) {
                request.setPathVariables(pathVariables);
                return action;
            }
        }
        return null;
    }

    @NonNull
    private static List<Class<? extends UnityAction>> loadActions() {
        List<Class<? extends UnityAction>> actions = new ArrayList<>();
        for (String name : ACTION_CLASS_NAMES) {
            try {
                actions.add(Class.forName(name).asSubclass(UnityAction.class));
            } catch (ClassNotFoundException e) {
                UnityLog.d(TAG, "Not in this app: " + name);
            }
        }
        return actions;
    }
}
