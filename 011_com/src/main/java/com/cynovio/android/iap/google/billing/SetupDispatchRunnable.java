/*
 * Delivers a captured connection result to the wrapper's SetupListener; SetupListenerWrapper posts
 * it so that call happens on the UI thread.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

class SetupDispatchRunnable implements Runnable {
    final SetupListenerWrapper wrapper;
    final BillingResult result;

    SetupDispatchRunnable(SetupListenerWrapper wrapper, BillingResult result) {
        this.wrapper = wrapper;
        this.result = result;
    }

    @Override
    public void run() {
        wrapper.listener.onSetupResult(result);
    }
}
