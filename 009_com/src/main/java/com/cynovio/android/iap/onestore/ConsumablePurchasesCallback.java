/*
 * Takes the result of a consumable-purchases task and hands it to the caller's listener on the UI
 * thread, through a ConsumablePurchasesNotifier.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ConsumablePurchasesCallback implements BiConsumer<IapResult, List<IapPurchase>> {
    final OneStoreIapServiceImpl outer;
    final IapService.PurchasesResponseListener listener;

    ConsumablePurchasesCallback(OneStoreIapServiceImpl outer, IapService.PurchasesResponseListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public void accept(IapResult result, List<IapPurchase> purchases) {
        // The task finishes off the UI thread, so the result and list are wrapped in a Runnable
        // and posted rather than passed to the listener directly.
        UiThreadHelper.runOnUiThread(new ConsumablePurchasesNotifier(this, result, purchases));
    }
}
