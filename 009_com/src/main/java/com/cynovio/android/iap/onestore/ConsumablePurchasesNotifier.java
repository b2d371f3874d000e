/*
 * Runnable posted by ConsumablePurchasesCallback that delivers one saved result and purchase list
 * to that callback's listener.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;

import java.util.List;

class ConsumablePurchasesNotifier implements Runnable {
    final ConsumablePurchasesCallback callback;
    final IapResult result;
    final List<IapPurchase> purchases;

    ConsumablePurchasesNotifier(ConsumablePurchasesCallback callback, IapResult result, List<IapPurchase> purchases) {
        this.callback = callback;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        // This runs on the UI thread. The list is passed as received, so a null list reaches the
        // listener as null.
        callback.listener.onPurchasesResponse(result, purchases);
    }
}
