/*
 * Receives the outcome of an activated-purchases query task and passes it on unchanged. It wraps
 * the result and list in an ActivatedPurchasesRunnable and hands that to
 * UiThreadHelper.runOnUiThread, so the listener is called from there.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ActivatedPurchasesCallback implements BiConsumer<IapResult, List<IapPurchase>> {
    final OneStoreIapServiceImpl service;
    final IapService.PurchasesResponseListener listener;

    ActivatedPurchasesCallback(OneStoreIapServiceImpl service, IapService.PurchasesResponseListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void accept(IapResult result, List<IapPurchase> value) {
        // The list may be null, for example when executeTask reports SERVICE_DISCONNECTED without
        // running the task.
        UiThreadHelper.runOnUiThread(new ActivatedPurchasesRunnable(this, result, value));
    }
}
