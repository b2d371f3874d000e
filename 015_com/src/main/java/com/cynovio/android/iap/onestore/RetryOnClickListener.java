/*
 * Handles the Yes button of the login confirmation dialog by running the stored login flow, so the
 * pending request continues through LoginResultForwarder.
 */
package com.cynovio.android.iap.onestore;

import android.content.DialogInterface;

class RetryOnClickListener implements DialogInterface.OnClickListener {

    final AuthCheckRunnable authCheck;

    RetryOnClickListener(AuthCheckRunnable authCheck) {
        this.authCheck = authCheck;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // try login
        authCheck.loginFlow.run();
    }

}
