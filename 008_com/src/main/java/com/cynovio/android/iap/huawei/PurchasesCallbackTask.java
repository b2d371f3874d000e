/*
 * Runnable posted to the UI thread that passes the stored result and purchase list, possibly null,
 * to its callback's listener.
 */
package com.cynovio.android.iap.huawei;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class PurchasesCallbackTask implements Runnable {
    final PurchasesCallback callback;
    final IapResult result;
    final List purchases;


    PurchasesCallbackTask(PurchasesCallback callback, IapResult result, List purchases) {
        this.callback = callback;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        callback.listener.onPurchasesResponse(result, purchases);
    }
}
