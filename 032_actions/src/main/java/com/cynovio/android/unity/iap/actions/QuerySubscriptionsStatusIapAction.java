package com.cynovio.android.unity.iap.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.JsonUtils;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityCallbackInfo;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.iap.UnitySubscriptionsStatusResponseListener;

public class QuerySubscriptionsStatusIapAction extends UnityAction {

    @Override
    protected CynoVioUnityUri getUri() {
        return CynoVioUnityUri.parse("toast://iap/subscriptions/status");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        UnityCallbackInfo callbackInfo = request.getCallback();
        // With no callback the status result could not be delivered, so the request is rejected
        // before querying.
        if (callbackInfo == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_CALLBACK.getCode())
                    .setResultMessage("Invalid callback")
                    .build();
        }

        UnitySendMessageCallback callback = new UnitySendMessageCallback(callbackInfo.getObjectName(), callbackInfo.getMethodName());
        // JsonUtils.getBoolean receives the payload exactly as the request holds it, with false
        // passed as the default for includeExpiredSubscriptions.
        boolean includeExpiredSubscriptions = JsonUtils.getBoolean(request.getPayload(), "includeExpiredSubscriptions", false);
        CynoVioIap.querySubscriptionsStatus(getUnityActivity(), includeExpiredSubscriptions,
                new UnitySubscriptionsStatusResponseListener(this, callback));

        return NativeMessage.newBuilder(this).build();
    }
}
