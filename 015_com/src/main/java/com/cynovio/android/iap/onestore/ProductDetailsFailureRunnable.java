/*
 * Reports a failed login check for a product-details query on the UI thread, with null
 * product-details and invalid-product lists.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapResult;

class ProductDetailsFailureRunnable implements Runnable {

    final ProductDetailsResultListener resultListener;
    final IapResult result;

    ProductDetailsFailureRunnable(ProductDetailsResultListener resultListener, IapResult result) {
        this.resultListener = resultListener;
        this.result = result;
    }

    @Override
    public void run() {
        resultListener.listener.onProductDetailsResponse(result, null, null);
    }

}
