/*
 * Waits for the connection on behalf of GoogleBillingClient.launchBillingFlow, holding the
 * activity and flow parameters until the result arrives. On failure it reports the result to the
 * purchase listener as a purchase update with no purchases; otherwise it posts a
 * LaunchFlowRunnable.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.cynovio.android.util.UiThreadHelper;

class LaunchFlowListener implements GoogleBillingClient.ConnectionListener {
    final GoogleBillingClient client;
    final Activity activity;
    final BillingFlowParams params;

    LaunchFlowListener(GoogleBillingClient client, Activity activity, BillingFlowParams params) {
        this.client = client;
        this.activity = activity;
        this.params = params;
    }

    @AnyThread
    @Override
    public void onConnectionResult(@NonNull BillingResult billingResult) {
        if (BillingResults.isError(billingResult)) {
            client.notifyPurchasesUpdated(billingResult, null);
            return;
        }
        if (client.billingClient == null) {
            client.notifyPurchasesUpdated(BillingErrors.CLIENT_NULL, null);
            return;
        }

        // The flow is launched on the UI thread, whichever thread delivered the connection result.
        UiThreadHelper.runOnUiThread(new LaunchFlowRunnable(this));
    }
}
