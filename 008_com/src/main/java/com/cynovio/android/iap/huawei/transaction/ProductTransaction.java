package com.cynovio.android.iap.huawei.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * Represents a product transaction data.
 */
public class ProductTransaction extends BaseTransaction {
    /**
     * Price in micro-units, so 1,990,000 means 1.99 in the currency below. Unlike the string
     * fields it is never validated, so leaving it unset in the builder gives 0.
     */
    private final long priceAmountMicros;
    /**
     * Kept as given. Only null or empty is rejected, not whether it is a valid ISO 4217 code such
     * as "GBP".
     */
    @NonNull
    private final String priceCurrencyCode;
    /**
     * Required. build() rejects a null or empty user ID.
     */
    @NonNull
    private final String userId;

    /**
     * Constructor
     *
     * @param productType       product type
     * @param productId         product ID
     * @param priceAmountMicros in 1,000,000 micro-units, equivalent to one monetary unit.
     * @param priceCurrencyCode ISO 4217 currency code for price
     * @param userId            user ID
     */
    private ProductTransaction(@NonNull String productType, @NonNull String productId, long priceAmountMicros,
                               @NonNull String priceCurrencyCode, @NonNull String userId) {
        // Product type and ID are stored by the base class. This class adds only price, currency
        // and user data.
        super(productType, productId);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    /**
     * Returns a builder for {@link ProductTransaction}.
     *
     * @return the builder for {@link ProductTransaction}.
     */
    @NonNull
    public static Builder builder() {
        // Returns a new builder each call, starting with all strings null and the price at 0.
        return new Builder();
    }

    /**
     * Returns the price in 1,000,000 micro-units, equivalent to one monetary unit.
     *
     * @return the price in 1,000,000 micro-units, equivalent to one monetary unit.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Returns the ISO 4217 currency code for price.
     * For example, if price is specified in British pounds sterling, {@link #getPriceCurrencyCode()} is "GBP".
     *
     * @return the ISO 4217 currency code for price.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Returns the user ID.
     *
     * @return the user ID.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * A builder class for {@link ProductTransaction}.
     */
    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        /**
         * A primitive long, so it defaults to 0 rather than null, and build() cannot tell an unset
         * price from a real zero.
         */
        private long priceAmountMicros;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String userId;

        /**
         * Private constructor
         */
        private Builder() {
        }

        /**
         * Sets a product type.
         *
         * @param productType the product type
         * @return this builder
         */
        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets a product ID.
         *
         * @param productId the product ID
         * @return this builder
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets the price in 1,000,000 micro-units, equivalent to one monetary unit.
         *
         * @param priceAmountMicros the price in 1,000,000 micro-units, equivalent to one monetary unit.
         * @return this builder
         */
        @NonNull
        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * Sets an iSO 4217 currency code for price.
         *
         * @param priceCurrencyCode an iSO 4217 currency code for price
         * @return this builder
         */
        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            // The last call wins, since every setter overwrites its field and returns this builder
            // for chaining.
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Sets a user ID.
         *
         * @param userId the user ID.
         * @return this builder
         */
        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Creates a {@link ProductTransaction} with the current Builder.
         *
         * @return the created {@link ProductTransaction}.
         */
        @NonNull
        public ProductTransaction build() {
            // Only the string fields are checked, in declaration order. priceAmountMicros passes
            // through as set, including 0 or negative values.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");

            return new ProductTransaction(productType, productId, priceAmountMicros, priceCurrencyCode, userId);
        }
    }
}
