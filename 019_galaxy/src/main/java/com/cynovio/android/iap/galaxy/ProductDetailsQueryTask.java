/*
 * Runs a product-details query on the service executor and posts the outcome to the UI thread.
 * QueryProductsDetailsTask fetches through the shared serviceHelper. Its valid and invalid product
 * lists go, with the result, into a ProductDetailsResponseRunnable, which calls the listener held
 * here.
 */
package com.cynovio.android.iap.galaxy;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ProductDetailsQueryTask implements Runnable {
    final String                             userId;
    final IapService.ProductDetailsResponseListener listener;

    final private GalaxyIapServiceImpl outer;

    ProductDetailsQueryTask(GalaxyIapServiceImpl outer, String userId,
                            IapService.ProductDetailsResponseListener listener) {
        this.outer  = outer;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // On an IapException the success is replaced by the exception's result and both lists stay
        // null.
        IapResult                        result = IapResult.newSuccess("Product details query was successful.");
        List products = null;
        List  details = null;

        try {
            // details takes getInvalidProductList, so the listener's third argument is the list of
            // invalid products.
            QueryProductsDetailsTask.ProductsDetailsResult responseVo = new QueryProductsDetailsTask(outer.serviceHelper, userId).call();
            products = responseVo.getProductDetailsList();
            details = responseVo.getInvalidProductList();

        } catch (IapException exception) {
            result = exception.getResult();
        }

        UiThreadHelper.runOnUiThread(new ProductDetailsResponseRunnable(this, result,
                products, details));
    }
}
