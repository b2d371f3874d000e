/*
 * Receives the result of a product-details task, which is a pair of product details and invalid
 * products, or null when the task does not run. It posts a ProductDetailsRunnable to the UI thread
 * so the listener held here is called there.
 */
package com.cynovio.android.iap.onestore;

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
    final OneStoreIapServiceImpl outer;
    final IapService.ProductDetailsResponseListener listener;

    ProductDetailsCallback(final OneStoreIapServiceImpl outer, final IapService.ProductDetailsResponseListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public void accept(@NonNull final IapResult iapResult, @Nullable final Pair<List<IapProductDetails>, List<IapProduct>> productInfo) {
        // The runnable's constructor takes the pair before the result, the reverse of this
        // method's parameter order.
        UiThreadHelper.runOnUiThread(new ProductDetailsRunnable(this, productInfo, iapResult));
    }
}
