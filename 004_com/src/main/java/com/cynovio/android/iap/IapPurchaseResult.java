package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of one purchase: its result and, on success, the verified purchase.
 */
public class IapPurchaseResult {

    @NonNull
    private final IapResult result;
    @Nullable
    private final IapPurchase purchase;

    public IapPurchaseResult(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public IapPurchaseResult(@NonNull IapResult result) {
        this(result, null);
    }

    public IapPurchaseResult(@NonNull IapException exception) {
        this(exception.getResult(), null);
    }

    public int getCode() {
        return result.getCode();
    }

    @NonNull
    public String getMessage() {
        return result.getMessage();
    }

    @Nullable
    public Throwable getCause() {
        return result.getCause();
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }

    public boolean isFailure() {
        return result.isFailure();
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapPurchaseResult: " + result + ", " + purchase;
    }
}
