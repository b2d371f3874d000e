/*
 * Receives the purchase list from an activated-purchases query and posts it, with the result, to
 * the listener on the UI thread through a QueryActivatedCallbackTask.
 */
package com.cynovio.android.iap.huawei;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class QueryActivatedCallback implements BiConsumer<IapResult, List<IapPurchase>> {
    final HuaweiIapServiceImpl service;
    final IapService.PurchasesResponseListener listener;

    QueryActivatedCallback(HuaweiIapServiceImpl service, IapService.PurchasesResponseListener listener) {
        this.service = service;
        this.listener = listener;
    }

    /**
     * Passes the result and list on unchanged, including a null list when the service is
     * disconnected.
     */
    public void deliverPurchases(IapResult result, List<IapPurchase> purchases) {
        UiThreadHelper.runOnUiThread(new QueryActivatedCallbackTask(this, result, purchases));
    }

    @Override
    public void accept(IapResult result, List<IapPurchase> purchases) {
        deliverPurchases(result, purchases);
    }
}
