package com.cynovio.android.iap.google.billing;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.util.UiThreadHelper;

/**
 * A listener for the results of setup process.
 */
class SetupListenerWrapper implements GoogleBillingClient.ConnectionListener {
    final GoogleBillingClient client;
    final BillingClientApi.SetupListener listener;

    /**
     * The connection result may arrive synchronously on the caller's thread, for example
     * CLIENT_NULL. It is therefore re-posted so SetupListener always runs on the UI thread.
     */
    SetupListenerWrapper(GoogleBillingClient client, BillingClientApi.SetupListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @AnyThread
    @Override
    public void onConnectionResult(@NonNull BillingResult billingResult) {
        // Delivers the setup result on the UI thread.
        UiThreadHelper.runOnUiThread(new SetupDispatchRunnable(this, billingResult));
    }
}
