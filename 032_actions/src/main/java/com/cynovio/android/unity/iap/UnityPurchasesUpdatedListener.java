package com.cynovio.android.unity.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONException;

import java.util.List;

/**
 * Sends each purchase update to the Unity method that toast://iap/initialize named, under the
 * transaction id of that request.
 */
public class UnityPurchasesUpdatedListener implements IapService.PurchasesUpdatedListener {

    private final UnitySendMessageCallback callback;
    private final String transactionId;

    public UnityPurchasesUpdatedListener(@NonNull String methodName, @NonNull String transactionId) {
        this.callback = new UnitySendMessageCallback(methodName);
        this.transactionId = transactionId;
    }

    @Override
    public void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults) {
        String uri = CynoVioUnityUri.of("iap", new String[]{"purchase"}).toString();
        for (IapPurchaseResult purchaseResult : purchaseResults) {
            NativeMessage.Builder builder = NativeMessage.newBuilder(uri, transactionId)
                    .setSuccess(purchaseResult.isSuccess())
                    .setResultCode(purchaseResult.getCode())
                    .setResultMessage(purchaseResult.getMessage());
            if (purchaseResult.getPurchase() != null) {
                try {
                    builder.put("purchase", purchaseResult.getPurchase().toJsonObject());
                } catch (JSONException e) {
                    builder.setSuccess(false).setResultMessage(e.getMessage());
                }
            }
            callback.onCallback(builder.build().toString());
        }
    }
}
