/*
 * Calls the query task's listener with the stored result and purchase list, which is null on
 * failure; the query task posts this to the UI thread once its query finishes.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ActivatedPurchasesResponseRunnable implements Runnable {

    final ActivatedPurchasesQueryTask task;
    final IapResult result;
    final List purchases;

    ActivatedPurchasesResponseRunnable(ActivatedPurchasesQueryTask task, IapResult result, List purchases) {
        this.task = task;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        task.listener.onPurchasesResponse(result, purchases);
    }

}
