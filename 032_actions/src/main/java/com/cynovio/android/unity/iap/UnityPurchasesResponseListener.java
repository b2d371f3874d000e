package com.cynovio.android.unity.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnitySendMessageCallback;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Sends the purchases of a query to the request's Unity callback as "purchases".
 */
public class UnityPurchasesResponseListener implements IapService.PurchasesResponseListener {

    private final UnityAction action;
    private final UnitySendMessageCallback callback;

    public UnityPurchasesResponseListener(@NonNull UnityAction action, @NonNull UnitySendMessageCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchaseList) {
        NativeMessage.Builder builder = NativeMessage.newBuilder(action)
                .setSuccess(result.isSuccess())
                .setResultCode(result.getCode())
                .setResultMessage(result.getMessage());
        JSONArray purchases = new JSONArray();
        try {
            if (result.isSuccess() && purchaseList != null) {
                for (IapPurchase purchase : purchaseList) {
                    purchases.put(purchase.toJsonObject());
                }
            }
        } catch (JSONException e) {
            builder.setSuccess(false).setResultMessage(e.getMessage());
        }
        callback.onCallback(builder.put("purchases", purchases).build().toString());
    }
}
