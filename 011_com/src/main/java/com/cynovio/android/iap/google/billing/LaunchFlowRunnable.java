/*
 * Launches the billing flow on the UI thread, reading the client's billingClient field when it
 * runs rather than when it was posted.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;

class LaunchFlowRunnable implements Runnable {
    final LaunchFlowListener listener;

    LaunchFlowRunnable(LaunchFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingClient billingClient = listener.client.billingClient;
        billingClient.launchBillingFlow(listener.activity, listener.params);
    }
}
