package com.cynovio.android.iap.mycard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapResult;

final class MyCardResults {
    /**
     * Shared instances reused on every call, with texts matching MyCardMessages. errorResult()
     * instead makes a new result each time so it can carry the cause.
     */
    static final IapResult purchaseInProgress = new IapResult(5, "Purchase in progress.");
    static final IapResult noData = new IapResult(6, "No data.");
    static final IapResult noAuthCode = new IapResult(5, "No auth code.");
    static final IapResult invalidProductTitle = new IapResult(4, "Product title is invalid.");
    static final IapResult invalidProductExtras = new IapResult(4, "Product extras is invalid.");
    static final IapResult invalidProductPrice = new IapResult(4, "Product price is invalid.");
    static final IapResult invalidProductCurrency = new IapResult(4, "Product currency is invalid.");

    @NonNull
    public static IapResult errorResult(@Nullable Throwable error) {
        return new IapResult(6, "Error.", error);
    }
}
