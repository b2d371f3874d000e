/*
 * Provides shared IapResult values for MyCard-specific failures. Invalid product fields map to
 * PRODUCT_UNAVAILABLE, a purchase in progress and a missing auth code map to DEVELOPER_ERROR, and
 * missing data maps to ERROR.
 */
package com.cynovio.android.iap.mycard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapResult;

final class MyCardResults {
    static final IapResult purchaseInProgress = new IapResult(IapResult.DEVELOPER_ERROR, "Purchase in progress.");
    static final IapResult noData = new IapResult(IapResult.ERROR, "No data.");
    static final IapResult noAuthCode = new IapResult(IapResult.DEVELOPER_ERROR, "No auth code.");
    static final IapResult invalidProductTitle = new IapResult(IapResult.PRODUCT_UNAVAILABLE, "Product title is invalid.");
    static final IapResult invalidProductExtras = new IapResult(IapResult.PRODUCT_UNAVAILABLE, "Product extras is invalid.");
    static final IapResult invalidProductPrice = new IapResult(IapResult.PRODUCT_UNAVAILABLE, "Product price is invalid.");
    static final IapResult invalidProductCurrency = new IapResult(IapResult.PRODUCT_UNAVAILABLE, "Product currency is invalid.");

    /**
     * Builds a new result on each call so that the given throwable, which may be null, travels
     * with it. The constants above are single shared instances that carry no cause.
     */
    @NonNull
    public static IapResult errorResult(@Nullable Throwable error) {
        return new IapResult(IapResult.ERROR, "Error.", error);
    }
}
