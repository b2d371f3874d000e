package com.cynovio.android.unity.iap.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

/**
 * Registers the restore route only so that it can refuse the request.
 */
public class RestorePurchasesIapAction extends UnityAction {

    @Override
    protected CynoVioUnityUri getUri() {
        return CynoVioUnityUri.parse("toast://iap/purchases/restore");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // Always fails with NOT_SUPPORTED_URI. The request URI is included in the message, and the
        // request is never inspected.
        return NativeMessage.newBuilder(this)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.NOT_SUPPORTED_URI.getCode())
                .setResultMessage("Not supported action : " + request.getRequestUri())
                .build();
    }
}
