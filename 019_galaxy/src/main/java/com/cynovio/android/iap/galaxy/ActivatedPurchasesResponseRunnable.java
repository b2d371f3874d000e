/*
 * Delivers an activated-purchases outcome to the listener of the ActivatedPurchasesQueryTask that
 * created it; the query task posts it to the UI thread, so the callback runs there.
 */
package com.cynovio.android.iap.galaxy;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ActivatedPurchasesResponseRunnable implements Runnable {
    final IapResult result;
    final List purchases;

    final private ActivatedPurchasesQueryTask queryTask;

    ActivatedPurchasesResponseRunnable(ActivatedPurchasesQueryTask queryTask, IapResult result,
                                        List purchases) {
        this.queryTask = queryTask;

        this.result    = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        queryTask.listener.onPurchasesResponse(result, purchases);
    }
}
