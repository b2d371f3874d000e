/*
 * Runs the product-details query on the service's worker executor with the user ID captured at
 * request time. It then posts the result, the product details and the invalid product list to the
 * listener on the UI thread.
 */
package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ProductDetailsQueryTask implements Runnable {

    final OneStoreIapServiceImpl outer;
    final String userId;
    final IapService.ProductDetailsResponseListener listener;

    ProductDetailsQueryTask(OneStoreIapServiceImpl outer,
                            String userId,
                            IapService.ProductDetailsResponseListener listener) {
        this.outer = outer;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Replaced by the exception's result if the query fails.
        IapResult result = IapResult.newSuccess(
                "Product details query was successful.");
        // Both lists stay null on failure; on success both come from the single
        // ProductDetailsResult.
        List productDetailsList = null;
        List invalidProductList = null;

        try {
            // Query the product details
            QueryProductsDetailsTask task
                    = new QueryProductsDetailsTask(outer.client, userId);
            QueryProductsDetailsTask.ProductDetailsResult productDetailsResult = task.call();
            productDetailsList = productDetailsResult.getProductDetailsList();
            invalidProductList = productDetailsResult.getInvalidProductList();
        } catch (IapException e) {
            result = e.getResult();
        }

        // Posted after success or IapException alike, so the caller gets a response in both cases.
        UiThreadHelper.runOnUiThread(
                new ProductDetailsResponseRunnable(this, result,
                        productDetailsList, invalidProductList));
    }

}
