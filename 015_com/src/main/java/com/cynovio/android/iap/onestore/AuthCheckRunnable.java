/*
 * Connects the client on the service's executor and reports success or failure to a flow listener.
 * When the store reports that the user is not logged in, it starts the login flow instead, either
 * directly or after the user confirms in a dialog.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.util.DialogUtils;

class AuthCheckRunnable implements Runnable {

    final OneStoreIapServiceImpl outer;
    final OneStoreManager.PurchaseFlowListener listener;
    final Runnable loginFlow;
    final boolean showConfirmDialog;
    final Activity activity;

    AuthCheckRunnable(OneStoreIapServiceImpl outer,
                      OneStoreManager.PurchaseFlowListener listener,
                      Runnable loginFlow,
                      boolean showConfirmDialog,
                      Activity activity) {
        this.outer = outer;
        this.listener = listener;
        this.loginFlow = loginFlow;
        this.showConfirmDialog = showConfirmDialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        // connect to the OneStore
        try {
            outer.client.connect();
            // Called on the executor thread, so listeners such as ProductDetailsResultListener
            // queue their query behind this task.
            listener.onResult(IapResult.newSuccess());

        } catch (IapException e) {
            IapResult result = e.getResult();

            final RetryOnClickListener onClickListener = new RetryOnClickListener(this);
            final FailureOnClickListener dialogListener = new FailureOnClickListener(this, result);

            // 301: login required
            if (result.getCode() == IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN) {
                // With the dialog, Yes runs the login flow through RetryOnClickListener, and No
                // reports this not-logged-in result through FailureOnClickListener.
                if (showConfirmDialog) {
                    // if not logged in, it can be retry
                    DialogUtils.showDialog(activity,
                            "로그인", "상품 조회를 위해 원스토어 로그인이 필요합니다.\n로그인 하시겠습니까?",
                            "예", onClickListener, "아니요", dialogListener, false);

                } else {
                    loginFlow.run();
                }

            } else {
                // Other connection errors end the flow without a login attempt.
                listener.onResult(result);
            }
        }
    }
}
