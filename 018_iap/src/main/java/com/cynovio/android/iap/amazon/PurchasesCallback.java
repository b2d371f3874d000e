/*
 * Adapts the activated-purchases task callback to a PurchasesResponseListener by posting the
 * result and purchase list, unchanged, to the UI thread through PurchasesRunnable.
 */
package com.cynovio.android.iap.amazon;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class PurchasesCallback implements BiConsumer<IapResult, List<IapPurchase>> {
    final IapService.PurchasesResponseListener listener;
    final AmazonIapServiceImpl service;

    PurchasesCallback(AmazonIapServiceImpl service, IapService.PurchasesResponseListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void accept(IapResult result, List<IapPurchase> iapPurchases) {
        // Also reached at once with SERVICE_DISCONNECTED and a null list when the service is not
        // set up.
        UiThreadHelper.runOnUiThread(new PurchasesRunnable(this, result, iapPurchases));
    }
}
