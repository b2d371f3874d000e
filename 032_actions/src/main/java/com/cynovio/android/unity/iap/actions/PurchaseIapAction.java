package com.cynovio.android.unity.iap.actions;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.util.TextUtil;

import org.json.JSONObject;

public class PurchaseIapAction extends UnityAction {

    private static final String TAG = "PurchaseIapAction";
    /**
     * Required payload key naming the product to buy.
     */
    private static final String PRODUCT_ID_KEY = "productId";
    /**
     * Optional payload key; it is forwarded only when it holds a non-empty string.
     */
    private static final String DEVELOPER_PAYLOAD = "developerPayload";


    @Override
    protected CynoVioUnityUri getUri() {
        return CynoVioUnityUri.parse("toast://iap/purchase");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // productId is the only key required here; developerPayload may be left out.
        if (!ValidatePayload.hasParameters(payload, new String[] { PRODUCT_ID_KEY })) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("ToastIap.Purchase must have %s parameter", PRODUCT_ID_KEY))
                    .build();
        }

        Activity unityActivity = getUnityActivity();
        if (unityActivity == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        IapPurchaseFlowParams.Builder flowParamsBuilder = IapPurchaseFlowParams.newBuilder()
                .setProductId(payload.optString(PRODUCT_ID_KEY));
        // A developer payload is attached only when the value is non-empty. With
        // {"productId":"p1"} or {"productId":"p1","developerPayload":""} the builder gets only the
        // product id, and with {"productId":"p1","developerPayload":"x"} it gets both.
        if (!TextUtil.isEmpty(payload.optString(DEVELOPER_PAYLOAD))) {
            flowParamsBuilder.setDeveloperPayload(payload.optString(DEVELOPER_PAYLOAD));
        }

        IapPurchaseFlowParams flowParams = flowParamsBuilder.build();
        // The purchase flow is launched from the Unity activity, which is why the null check above
        // is required.
        CynoVioIap.launchPurchaseFlow(unityActivity, flowParams);

        // Returned right after the launch, and built from this action rather than from the
        // request.
        return NativeMessage.newBuilder(this).build();
    }
}
