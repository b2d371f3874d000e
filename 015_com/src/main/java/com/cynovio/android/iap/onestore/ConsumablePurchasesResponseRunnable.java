/*
 * Final UI-thread step of a consumable-purchases query: passes the stored result and purchase list
 * (null on failure) to the listener held by the query task.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ConsumablePurchasesResponseRunnable implements Runnable {

    final ConsumablePurchasesQueryTask task;
    final IapResult result;
    final List purchases;

    ConsumablePurchasesResponseRunnable(ConsumablePurchasesQueryTask task, IapResult result, List purchases) {
        this.task = task;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        task.listener.onPurchasesResponse(result, purchases);
    }

}
