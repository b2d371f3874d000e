/*
 * Reports a failed login check for a purchases query on the UI thread, passing the failure result
 * and a null purchase list to the caller's listener.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapResult;

class ActivatedPurchasesFailureRunnable implements Runnable {

    final ActivatedPurchasesResultListener resultListener;
    final IapResult result;

    ActivatedPurchasesFailureRunnable(ActivatedPurchasesResultListener resultListener, IapResult result) {
        this.resultListener = resultListener;
        this.result = result;
    }

    @Override
    public void run() {
        resultListener.listener.onPurchasesResponse(result, null);
    }

}
