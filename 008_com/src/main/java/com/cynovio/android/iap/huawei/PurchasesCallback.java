/*
 * Receives the purchase list from a consumable-purchases query and posts it, with the result, to
 * the listener on the UI thread through a PurchasesCallbackTask.
 */
package com.cynovio.android.iap.huawei;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class PurchasesCallback implements BiConsumer<IapResult, List<IapPurchase>> {
    final HuaweiIapServiceImpl service;
    final IapService.PurchasesResponseListener listener;

    PurchasesCallback(HuaweiIapServiceImpl service, IapService.PurchasesResponseListener listener) {
        this.service = service;
        this.listener = listener;
    }

    /**
     * Runs for success and failure alike. Purchases may be null, as on SERVICE_DISCONNECTED, and
     * are passed on unchanged.
     */
    public void deliverPurchases(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
        UiThreadHelper.runOnUiThread(new PurchasesCallbackTask(this, result, purchases));
    }

    @Override
    public void accept(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
        deliverPurchases(result, purchases);
    }
}
