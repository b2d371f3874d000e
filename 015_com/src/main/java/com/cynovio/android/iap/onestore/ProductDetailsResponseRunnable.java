/*
 * Final UI-thread step of a product-details query: hands the stored result, the product details
 * and the invalid products to the listener held by the query task. Both lists are null when the
 * query failed.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapResult;

import java.util.List;

class ProductDetailsResponseRunnable implements Runnable {

    final ProductDetailsQueryTask task;
    final IapResult result;
    final List productDetailsList;
    final List invalidProductList;

    ProductDetailsResponseRunnable(ProductDetailsQueryTask task,
                                   IapResult result,
                                   List productDetailsList,
                                   List invalidProductList) {
        this.task = task;
        this.result = result;
        this.productDetailsList = productDetailsList;
        this.invalidProductList = invalidProductList;
    }

    @Override
    public void run() {
        task.listener.onProductDetailsResponse(result, productDetailsList, invalidProductList);
    }

}
