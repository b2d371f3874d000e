/*
 * Runs on the UI thread, splits the product pair into found details and not-found products, and
 * passes both lists with the result to the callback's listener.
 */
package com.cynovio.android.iap.amazon;

import android.util.Pair;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapResult;

import java.util.List;

class ProductDetailsRunnable implements Runnable {

    final IapResult result;
    final Pair productInfo;
    final ProductDetailsCallback outer;

    ProductDetailsRunnable(ProductDetailsCallback outer,
            Pair productInfo, IapResult iapResult) {
        super();
        this.outer = outer;
        this.productInfo = productInfo;
        this.result = iapResult;
    }

    @Override
    public void run() {
        List<IapProductDetails> productDetails = null;
        List<IapProduct> notFoundProducts = null;
        // A null pair, as sent with SERVICE_DISCONNECTED, leaves both lists null rather than
        // failing on the field access.
        if (productInfo != null) {
            // The unchecked casts rely on the pair holding details first and not-found products
            // second, as ProductDetailsCallback types it.
            productDetails = (List<IapProductDetails>) productInfo.first;
            notFoundProducts = (List<IapProduct>) productInfo.second;
        }
        this.outer.listener.onProductDetailsResponse(result, productDetails, notFoundProducts);
    }
}
