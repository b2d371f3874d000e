/*
 * Receives the outcome of a product-details query task, a pair of product-details and product
 * lists. It wraps the result and pair in a ProductDetailsRunnable and hands that to
 * UiThreadHelper.runOnUiThread. The runnable then unpacks the pair before calling the caller's
 * listener.
 */
package com.cynovio.android.iap.onestore;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ProductDetailsCallback implements BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>> {
    final OneStoreIapServiceImpl service;
    final IapService.ProductDetailsResponseListener listener;

    ProductDetailsCallback(OneStoreIapServiceImpl service, IapService.ProductDetailsResponseListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void accept(@NonNull IapResult result, @Nullable Pair<List<IapProductDetails>, List<IapProduct>> value) {
        // The pair may be null, for example when executeTask reports SERVICE_DISCONNECTED; the
        // runnable handles that case.
        UiThreadHelper.runOnUiThread(new ProductDetailsRunnable(this, value, result));
    }
}
