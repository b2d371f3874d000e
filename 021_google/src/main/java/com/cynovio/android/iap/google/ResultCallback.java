package com.cynovio.android.iap.google;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

/**
 * Callback to receive subscription status response data.
 */
class ResultCallback implements BiConsumer<IapResult, List<IapSubscriptionStatus>> {
    final SubscriptionStatusHelper helper;
    final IapService.SubscriptionsStatusResponseListener listener;

    /**
     * @param helper SubscriptionStatusHelper instance
     * @param listener Subscriptions status response listener
     */
    ResultCallback(SubscriptionStatusHelper helper, IapService.SubscriptionsStatusResponseListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    /**
     * Delivers the result on the UI thread.
     *
     * @param result Result
     * @param statusArray Subscriptions status array
     */
    public void deliverResult(IapResult result, List<IapSubscriptionStatus> statusArray) {
        // Delivery is handed to the UI thread rather than run on whichever thread produced the
        // response; the task receives this callback along with the result and list.
        UiThreadHelper.runOnUiThread(new DeliverResultTask(this, result, statusArray));
    }

    /**
     * Accepts a subscription information response.
     *
     * @param result      result
     * @param statusArray subscription status array
     */
    @Override
    public void accept(IapResult result, List<IapSubscriptionStatus> statusArray) {
        // Every response, whatever its result, takes the same UI-thread delivery path.
        deliverResult(result, statusArray);
    }
}
