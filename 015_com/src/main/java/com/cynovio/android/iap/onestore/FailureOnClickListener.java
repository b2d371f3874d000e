/*
 * Handles the No button of the login confirmation dialog by reporting the original not-logged-in
 * result to the waiting flow listener, so the pending request ends without a login attempt.
 */
package com.cynovio.android.iap.onestore;

import android.content.DialogInterface;

import com.cynovio.android.iap.IapResult;

class FailureOnClickListener implements DialogInterface.OnClickListener {

    final AuthCheckRunnable authCheck;
    final IapResult result;

    FailureOnClickListener(AuthCheckRunnable authCheck, IapResult result) {
        this.authCheck = authCheck;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // notify FAILURE
        authCheck.listener.onResult(result);
    }

}
