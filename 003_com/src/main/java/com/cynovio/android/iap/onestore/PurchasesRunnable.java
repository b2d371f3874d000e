/*
 * Delivers one consumable-purchases result on the UI thread. It calls the listener of the
 * ConsumablePurchasesCallback that created it and passes the stored result and list, possibly
 * null, through unchanged.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class PurchasesRunnable implements Runnable {
    final ConsumablePurchasesCallback callback;
    final IapResult result;
    final List purchases;

    PurchasesRunnable(final ConsumablePurchasesCallback callback, final IapResult result,
                      final List purchases) {
        this.callback = callback;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        callback.listener.onPurchasesResponse(result, purchases);
    }
}
