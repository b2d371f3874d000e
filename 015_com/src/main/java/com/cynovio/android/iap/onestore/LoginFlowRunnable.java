/*
 * Starts the store login by asking the client to check availability with the activity, then
 * forwards the outcome to the flow listener through LoginResultForwarder. It is run from
 * AuthCheckRunnable or from the dialog's retry button.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;

class LoginFlowRunnable implements Runnable {

    final OneStoreIapServiceImpl outer;
    final Activity activity;
    final OneStoreManager.PurchaseFlowListener listener;

    LoginFlowRunnable(OneStoreIapServiceImpl outer,
                      Activity activity,
                      OneStoreManager.PurchaseFlowListener listener) {
        this.outer = outer;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Login with the OneStore application
        outer.client.checkAvailability(activity, new LoginResultForwarder(this));
    }

}
