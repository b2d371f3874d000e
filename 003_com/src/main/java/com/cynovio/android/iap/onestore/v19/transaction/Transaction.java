package com.cynovio.android.iap.onestore.v19.transaction;

import androidx.annotation.NonNull;

/**
 * This class describes the transaction information.
 */
public abstract class Transaction {
    /**
     * Product type.
     */
    @NonNull
    private final String productType;

    /**
     * Product ID.
     */
    @NonNull
    private final String productId;

    /**
     * Constructor
     *
     * @param productType product type
     * @param productId   product ID
     */
    public Transaction(@NonNull String productType, @NonNull String productId) {
        // Arguments are stored unchecked; the non-empty guarantee comes only from the subclass
        // builders' build(). Any other subclass calling this constructor directly gets no such
        // check.
        this.productType = productType;
        this.productId = productId;
    }

    /**
     * Get the product type.
     *
     * @return product type
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Get the product ID.
     *
     * @return product ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }
}
