package com.cynovio.android.iap.huawei.transaction;

import androidx.annotation.NonNull;

/**
 * Represents the base information of product transaction.
 */
public abstract class BaseTransaction {
    /**
     * Both fields are final, so a transaction's product identity cannot change after construction.
     */
    @NonNull
    private final String productType;
    @NonNull
    private final String productId;

    /**
     * Constructor
     *
     * @param productType product type
     * @param productId   product ID
     */
    public BaseTransaction(@NonNull String productType, @NonNull String productId) {
        // There are no checks here. Both subclasses reach this only through builders that reject a
        // null or empty type and ID first.
        this.productType = productType;
        this.productId = productId;
    }

    /**
     * Returns the type of the product.
     *
     * @return the type of the product.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Returns the identifier of the product.
     *
     * @return the identifier of the product.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }
}
