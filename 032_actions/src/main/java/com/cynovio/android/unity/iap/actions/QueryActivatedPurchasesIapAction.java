package com.cynovio.android.unity.iap.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityCallbackInfo;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.iap.UnityPurchasesResponseListener;

import org.json.JSONObject;

public class QueryActivatedPurchasesIapAction extends UnityAction {

    private static final String IS_QUERY_ALL_STORES_KEY = "isQueryAllStores";

    @Override
    protected CynoVioUnityUri getUri() {
        return CynoVioUnityUri.parse("toast://iap/purchases/activated");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // With no callback there is nowhere to deliver the query result, so the request is
        // rejected before any query starts.
        final UnityCallbackInfo callbackInfo = request.getCallback();
        if (callbackInfo == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_CALLBACK.getCode())
                    .setResultMessage("Invalid callback")
                    .build();
        }

        JSONObject payload = request.getPayload();
        // Defaults to querying all stores. A missing payload gives true and {} gives true; only
        // {"isQueryAllStores":false} gives false.
        boolean isQueryAllStores = payload == null || payload.optBoolean(IS_QUERY_ALL_STORES_KEY, true);

        IapQueryPurchasesParams params = new IapQueryPurchasesParams.Builder()
                .setQueryAllStores(isQueryAllStores)
                .build();

        // The Unity object and method names from the request become the destination for the
        // listener's response.
        UnitySendMessageCallback callback = new UnitySendMessageCallback(callbackInfo.getObjectName(), callbackInfo.getMethodName());
        CynoVioIap.queryActivatedPurchases(getUnityActivity(), params,
                new UnityPurchasesResponseListener(this, callback));

        // This acknowledges only that the query was started; the purchases arrive later through
        // the callback.
        return NativeMessage.newBuilder(this).build();
    }
}
