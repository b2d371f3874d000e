/*
 * Receives the product-details task result as a pair of found details and invalid products. It
 * splits the pair into two lists and posts them, with the result, to the listener on the UI thread
 * through a ProductDetailsCallbackTask.
 */
package com.cynovio.android.iap.huawei;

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
    final HuaweiIapServiceImpl service;
    final IapService.ProductDetailsResponseListener listener;

    ProductDetailsCallback(HuaweiIapServiceImpl service, IapService.ProductDetailsResponseListener listener) {
        this.service = service;
        this.listener = listener;
    }

    /**
     * A null pair, as on SERVICE_DISCONNECTED, gives null for both lists rather than empty ones.
     */
    public void deliverProductDetails(@NonNull IapResult result, @Nullable Pair<List<IapProductDetails>, List<IapProduct>> productDetails) {
        final List<IapProductDetails> productDetailsList = productDetails != null ? productDetails.first : null;
        final List<IapProduct> invalidProductList = productDetails != null ? productDetails.second : null;
        UiThreadHelper.runOnUiThread(new ProductDetailsCallbackTask(this, result, productDetailsList, invalidProductList));
    }

    /**
     * Called by the executor, or synchronously on the caller's thread when the service is
     * disconnected; either way delivery then moves to the UI thread.
     */
    @Override
    public void accept(@NonNull IapResult result, @Nullable Pair<List<IapProductDetails>, List<IapProduct>> productDetails) {
        deliverProductDetails(result, productDetails);
    }
}
