/*
 * Carries one result and one purchase list to the UI thread and hands both, as given, to the
 * listener held by the ConsumablePurchasesCallback that created it.
 */
package com.cynovio.android.iap.amazon;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ConsumablePurchasesRunnable implements Runnable {
    final IapResult result;
    final List purchases;
    final ConsumablePurchasesCallback outer;

    ConsumablePurchasesRunnable(ConsumablePurchasesCallback outer, IapResult result, List purchases) {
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
