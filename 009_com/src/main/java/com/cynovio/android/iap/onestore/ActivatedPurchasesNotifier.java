/*
 * Runnable posted by ActivatedPurchasesCallback that delivers one saved result and purchase list
 * to that callback's listener.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;

import java.util.List;

class ActivatedPurchasesNotifier implements Runnable {
    final ActivatedPurchasesCallback callback;
    final IapResult result;
    final List<IapPurchase> purchases;

    ActivatedPurchasesNotifier(ActivatedPurchasesCallback callback, IapResult result, List<IapPurchase> purchases) {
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
