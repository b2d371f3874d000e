/*
 * Adapts a product-details task callback to a ProductDetailsResponseListener by posting the result
 * and the pair of found details and not-found products to the UI thread.
 */
package com.cynovio.android.iap.amazon;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.List;

class ProductDetailsCallback implements BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>> {

    final IapService.ProductDetailsResponseListener listener;
    final AmazonIapServiceImpl service;

    ProductDetailsCallback(AmazonIapServiceImpl service, IapService.ProductDetailsResponseListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void accept(@NonNull IapResult result, @Nullable Pair<List<IapProductDetails>, List<IapProduct>> productInfo) {
        // The runnable takes productInfo before result, the reverse of this method's parameters;
        // the pair is null when execute() reports SERVICE_DISCONNECTED.
        UiThreadHelper.runOnUiThread(new ProductDetailsRunnable(this, productInfo, result));
    }
}
