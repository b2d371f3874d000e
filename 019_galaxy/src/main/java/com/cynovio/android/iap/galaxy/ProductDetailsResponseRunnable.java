/*
 * Calls the originating ProductDetailsQueryTask's listener with the result, the product details
 * list and the invalid product list. The query task posts it to the UI thread, so the callback
 * runs there.
 */
package com.cynovio.android.iap.galaxy;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ProductDetailsResponseRunnable implements Runnable {
    final IapResult                        result;
    final List products;
    final List  details;

    final private ProductDetailsQueryTask queryTask;

    ProductDetailsResponseRunnable(ProductDetailsQueryTask queryTask, IapResult result,
                                   List products, List details) {

        this.queryTask = queryTask;
        this.result   = result;
        this.products = products;
        this.details  = details;
    }

    @Override
    public void run() {
        queryTask.listener.onProductDetailsResponse(result, products, details);
    }
}
