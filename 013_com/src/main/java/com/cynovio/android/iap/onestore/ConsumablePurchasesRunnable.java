/*
 * Carries one query result and its purchase list to the UI-thread hop. It then calls the listener
 * held by ConsumablePurchasesCallback with both values as given, even when the list is null.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ConsumablePurchasesRunnable implements Runnable {
    final ConsumablePurchasesCallback callback;
    final IapResult result;
    final List purchases;

    ConsumablePurchasesRunnable(ConsumablePurchasesCallback callback, IapResult result, List purchases) {
        this.callback = callback;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        callback.listener.onPurchasesResponse(result, purchases);
    }
}
