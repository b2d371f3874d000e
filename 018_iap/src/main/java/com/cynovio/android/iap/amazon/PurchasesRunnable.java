/*
 * Carries one result and one purchase list to the UI thread and hands both, as given, to the
 * listener of its PurchasesCallback.
 */
package com.cynovio.android.iap.amazon;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class PurchasesRunnable implements Runnable {
    final IapResult result;
    final List purchases;
    final PurchasesCallback outer;

    PurchasesRunnable(PurchasesCallback outer, IapResult result, List purchases) {
        super();
        this.outer = outer;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        this.outer.listener.onPurchasesResponse(this.result, this.purchases);
    }
}
