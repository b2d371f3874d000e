/*
 * Runnable posted to the UI thread that passes one stored result and two lists to the listener of
 * its ProductDetailsCallback.
 */
package com.cynovio.android.iap.huawei;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ProductDetailsCallbackTask implements Runnable {
    final ProductDetailsCallback callback;
    final IapResult result;
    final List productDetailsList;
    final List invalidProductList;

    ProductDetailsCallbackTask(ProductDetailsCallback callback, IapResult result, List productDetailsList, List invalidProductList) {
        this.callback = callback;
        this.result = result;
        this.productDetailsList = productDetailsList;
        this.invalidProductList = invalidProductList;
    }

    @Override
    public void run() {
        // Both lists are passed through unchanged and may be null.
        callback.listener.onProductDetailsResponse(result, productDetailsList, invalidProductList);
    }
}
