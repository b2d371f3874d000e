package com.cynovio.android.unity.iap.actions;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.iap.CynoVioIapConfiguration;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.Dispatcher;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.iap.UnityPurchasesUpdatedListener;

import org.json.JSONObject;

public class InitializeIapAction extends UnityAction {
    /**
     * Payload keys read by this action; the request is rejected before any configuration is built
     * unless all four are present.
     */
    private static final String APPKEY_KEY = "appKey";
    private static final String STORE_CODE_KEY = "storeCode";
    private static final String SERVICE_ZONE_KEY = "serviceZone";
    private static final String UPDATE_PURCHASE_KEY = "updatePurchase";

    @Override
    protected CynoVioUnityUri getUri() {
        return CynoVioUnityUri.parse("toast://iap/initialize");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // hasParameters checks the whole list at once, so the error text names all four keys
        // rather than only the one that is absent.
        if (!ValidatePayload.hasParameters(payload, new String[] { APPKEY_KEY, STORE_CODE_KEY, SERVICE_ZONE_KEY, UPDATE_PURCHASE_KEY })) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("ToastIap.Initialize must have %s, %s, %s, %s parameters", APPKEY_KEY, STORE_CODE_KEY, SERVICE_ZONE_KEY, UPDATE_PURCHASE_KEY))
                    .build();
        }

        // The activity is handed to the configuration builder below, so this null check must come
        // before the configuration is built.
        Activity unityActivity = getUnityActivity();
        if (unityActivity == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        // Values are read with optString, which returns an empty string for a missing key, but the
        // check above has already confirmed each key exists.
        final CynoVioIapConfiguration configuration = CynoVioIapConfiguration.newBuilder(unityActivity)
                .setAppKey(payload.optString(APPKEY_KEY))
                .setStoreCode(payload.optString(STORE_CODE_KEY))
                .setServiceZone(ServiceZone.toServiceZone(payload.optString(SERVICE_ZONE_KEY), ServiceZone.REAL))
                .build();
        // Initialization and listener registration share one try block. An exception from either,
        // including anything Dispatcher.postSync lets through, becomes a failure message with
        // result code 50000 and the exception text appended.
        try {
            Dispatcher.postSync(new Runnable() {
                @Override
                public void run() {
                    CynoVioIap.initialize(configuration);
                }
            });

            // The listener is created only after initialize has been posted. It gets the Unity
            // method name from updatePurchase and this action's transaction id, which ties later
            // purchase updates back to this request.
            String updatePurchaseMethodName = payload.optString(UPDATE_PURCHASE_KEY);
            UnityPurchasesUpdatedListener listener = new UnityPurchasesUpdatedListener(updatePurchaseMethodName, getTransactionId());
            CynoVioIap.registerPurchasesUpdatedListener(listener);
        } catch (Exception e) {
            return NativeMessage.newBuilder(request).setSuccess(false)
                    .setResultCode(50000)
                    .setResultMessage("ToastIAP is not initialized : " + e.getMessage())
                    .build();
        }

        // The default builder output for the request serves as the success reply.
        return NativeMessage.newBuilder(request).build();
    }
}
