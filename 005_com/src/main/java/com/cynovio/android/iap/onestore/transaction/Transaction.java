/*
 * Base for purchase requests and completed purchase transactions, holding the product type and ID
 * they share. The constructor stores both as given without checks and leaves validation to the
 * subclasses' builders.
 */
package com.cynovio.android.iap.onestore.transaction;

import androidx.annotation.NonNull;

public abstract class Transaction {

    @NonNull
    private final String productType;

    @NonNull
    private final String productId;

    public Transaction(@NonNull String productType,
                       @NonNull String productId) {
        this.productType = productType;
        this.productId = productId;
    }

    @NonNull
    public String getProductType() {
        return this.productType;
    }

    @NonNull
    public String getProductId() {
        return this.productId;
    }
}
