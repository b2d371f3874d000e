/*
 * Gates the product-details query on the login check. On success the stored query task is queued
 * on the service's single-thread executor; on failure the listener gets the result with null lists
 * on the UI thread.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

class ProductDetailsResultListener implements OneStoreManager.PurchaseFlowListener {

    final OneStoreIapServiceImpl outer;
    final Runnable runnable;
    final IapService.ProductDetailsResponseListener listener;

    ProductDetailsResultListener(OneStoreIapServiceImpl outer,
                                 Runnable runnable,
                                 IapService.ProductDetailsResponseListener listener) {
        this.outer = outer;
        this.runnable = runnable;
        this.listener = listener;
    }

    @Override
    public void onResult(@NonNull IapResult result) {
        // When this is called from AuthCheckRunnable on the executor, the query is queued to run
        // after that check returns.
        if (result.isSuccess()) {
            outer.getExecutor().execute(runnable);

        } else {
            UiThreadHelper.runOnUiThread(new ProductDetailsFailureRunnable(this, result));
        }
    }

}
