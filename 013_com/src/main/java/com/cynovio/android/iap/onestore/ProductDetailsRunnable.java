/*
 * Unpacks the product-details pair on the UI-thread side. It calls the listener with the result,
 * the first element as product details and the second as products.
 */
package com.cynovio.android.iap.onestore;

import android.util.Pair;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ProductDetailsRunnable implements Runnable {
    final ProductDetailsCallback callback;
    final Pair pair;
    final IapResult result;

    ProductDetailsRunnable(ProductDetailsCallback callback, Pair pair, IapResult result) {
        this.callback = callback;
        this.pair = pair;
        this.result = result;
    }

    @Override
    public void run() {
        // Both lists stay null when no pair arrived, such as with a disconnected-service result,
        // so the listener still gets the result without data.
        List productDetails = null;
        List inAppProducts = null;

        if (pair != null) {
            productDetails = (List) pair.first;
            inAppProducts = (List) pair.second;
        }

        callback.listener.onProductDetailsResponse(result, productDetails, inAppProducts);
    }
}
