package com.cynovio.android.unity.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnitySendMessageCallback;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Sends the subscriptions' status to the request's Unity callback as "subscriptionsStatus".
 */
public class UnitySubscriptionsStatusResponseListener implements IapService.SubscriptionsStatusResponseListener {

    private final UnityAction action;
    private final UnitySendMessageCallback callback;

    public UnitySubscriptionsStatusResponseListener(@NonNull UnityAction action, @NonNull UnitySendMessageCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onSubscriptionsStatusResponse(@NonNull IapResult result,
                                              @Nullable List<IapSubscriptionStatus> subscriptionsStatus) {
        NativeMessage.Builder builder = NativeMessage.newBuilder(action)
                .setSuccess(result.isSuccess())
                .setResultCode(result.getCode())
                .setResultMessage(result.getMessage());
        JSONArray statusArray = new JSONArray();
        try {
            if (result.isSuccess() && subscriptionsStatus != null) {
                for (IapSubscriptionStatus status : subscriptionsStatus) {
                    statusArray.put(status.toJsonObject());
                }
            }
        } catch (JSONException e) {
            builder.setSuccess(false).setResultMessage(e.getMessage());
        }
        callback.onCallback(builder.put("subscriptionsStatus", statusArray).build().toString());
    }
}
