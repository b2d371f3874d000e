/*
 * Takes the result of a product-details task, a Pair of found details and products, and posts it
 * to the caller's listener on the UI thread through a ProductDetailsNotifier.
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

    ProductDetailsCallback(OneStoreIapServiceImpl outer, IapService.ProductDetailsResponseListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public void accept(@NonNull IapResult result, @Nullable Pair<List<IapProductDetails>, List<IapProduct>> productInfo) {
        // The notifier's constructor takes the Pair before the result, the reverse of this
        // method's order. The task finishes off the UI thread, which is why delivery is posted.
        UiThreadHelper.runOnUiThread(new ProductDetailsNotifier(this, productInfo, result));
    }
}
