/*
 * Delivers a product-details result on the UI thread. It unpacks the stored pair into its two
 * lists and calls the listener held by the callback that created it.
 */
package com.cynovio.android.iap.onestore;

import android.util.Pair;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ProductDetailsRunnable implements Runnable {
    final ProductDetailsCallback callback;
    final Pair productInfo;
    final IapResult result;

    ProductDetailsRunnable(final ProductDetailsCallback callback,
                           final Pair productInfo,
                           final IapResult result) {
        this.callback = callback;
        this.productInfo = productInfo;
        this.result = result;
    }

    @Override
    public void run() {
        List productDetails = null;
        List invalidProducts = null;
        // A null pair, as when executeTask rejects the task as disconnected, gives the listener
        // null for both lists rather than empty lists.
        if (productInfo != null) {
            productDetails = (List) productInfo.first;
            invalidProducts = (List) productInfo.second;
        }
        callback.listener.onProductDetailsResponse(result, productDetails, invalidProducts);
    }
}
