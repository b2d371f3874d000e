/*
 * Runnable that splits the saved Pair into its two lists and delivers them, with the result, to
 * the ProductDetailsCallback's listener.
 */
package com.cynovio.android.iap.onestore;

import android.util.Pair;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapResult;

import java.util.List;

class ProductDetailsNotifier implements Runnable {

    final ProductDetailsCallback callback;
    final Pair<List<IapProductDetails>, List<IapProduct>> productInfo;
    final IapResult result;

    ProductDetailsNotifier(ProductDetailsCallback callback, Pair<List<IapProductDetails>, List<IapProduct>> productInfo, IapResult result) {
        this.callback = callback;
        this.productInfo = productInfo;
        this.result = result;
    }

    @Override
    public void run() {
        List<IapProductDetails> productDetails = null;
        List<IapProduct> missingProducts = null;
        // A null Pair gives the listener null for both lists. Otherwise each component is passed
        // as-is, so either may still be null.
        if (productInfo != null) {
            productDetails = productInfo.first;
            missingProducts = productInfo.second;
        }
        callback.listener.onProductDetailsResponse(result, productDetails, missingProducts);
    }
}
