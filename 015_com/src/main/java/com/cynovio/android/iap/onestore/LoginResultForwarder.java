/*
 * Passes the login flow's result unchanged, success or failure, to the listener that was waiting
 * on the login check.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;

class LoginResultForwarder implements OneStoreManager.PurchaseFlowListener {

    final LoginFlowRunnable loginFlow;

    LoginResultForwarder(LoginFlowRunnable loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public void onResult(@NonNull IapResult result) {
        loginFlow.listener.onResult(result);
    }

}
