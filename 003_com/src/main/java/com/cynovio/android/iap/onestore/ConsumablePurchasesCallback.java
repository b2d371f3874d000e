/*
 * Receives the result of a consumable-purchases task and posts a PurchasesRunnable to the UI
 * thread, so the listener held here is called there with the same result and purchase list. A
 * disconnected service arrives here as SERVICE_DISCONNECTED with a null list.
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

    ConsumablePurchasesCallback(final OneStoreIapServiceImpl outer, final IapService.PurchasesResponseListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public void accept(final IapResult iapResult, final List<IapPurchase> iapProducts) {
        UiThreadHelper.runOnUiThread(new PurchasesRunnable(this, iapResult, iapProducts));
    }
}
