package com.cynovio.android.iap.onestore.v19.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * This class describes the transaction information of a purchase.
 */
public final class PurchaseTransaction extends Transaction {
    /**
     * Item price in micro-units.
     */
    private final long priceAmountMicros;

    /**
     * Item price currency code.
     */
    @NonNull
    private final String priceCurrencyCode;

    /**
     * User ID that requests payment
     */
    @NonNull
    private final String userId;

    /**
     * Private, so every instance comes from Builder.build() with non-empty product type, product
     * ID, currency code and user ID.
     */
    private PurchaseTransaction(@NonNull String productType, @NonNull String productId,
            long priceAmountMicros, @NonNull String priceCurrencyCode, @NonNull String userId) {
        super(productType, productId);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    /**
     * Create a builder to build {@link PurchaseTransaction}.
     *
     * @return builder to build {@link PurchaseTransaction}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Get item price in micro-units.
     *
     * @return item price in micro-units
     */
    public long getPriceAmountMicros() {
        // Amount in millionths of the currency unit; for example 1,990,000 means 1.99 and
        // 1,500,000,000 means 1500.
        return priceAmountMicros;
    }

    /**
     * Get item price currency code.
     *
     * @return item currency code
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Get user ID that requests payment
     *
     * @return user ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Builder to build {@link PurchaseTransaction}.
     */
    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        /**
         * Defaults to 0 and is never validated, so build() succeeds without setPriceAmountMicros
         * and gives a price of 0; negative values are kept as given.
         */
        private long priceAmountMicros;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String userId;

        /**
         * A Builder can only be obtained through PurchaseTransaction.builder().
         */
        private Builder() {
            // block construction
        }

        /**
         * Set product type.
         *
         * @param productType product type
         * @return product type setter
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Set product ID.
         *
         * @param productId product ID
         * @return product ID setter
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Set price in micro-units.
         *
         * @param priceAmountMicros price in micro-units
         * @return price in micro-units setter
         */
        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * Set price currency code.
         *
         * @param priceCurrencyCode the currency code of item price
         * @return price currency code setter
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Set user ID.
         *
         * @param userId user ID
         * @return user ID setter
         */
        public Builder setUserId(@NonNull String userId) {
            // Setters store values unchecked; a null or empty value is caught only when build()
            // runs.
            this.userId = userId;
            return this;
        }

        /**
         * Build purchase transaction.
         *
         * @return built purchase transaction
         */
        public PurchaseTransaction build() {
            // Checked in this order, so the first missing value decides which message is reported;
            // the price is not among the checks. The builder stays usable, and each call makes a
            // new instance.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode,
                    "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            return new PurchaseTransaction(productType, productId, priceAmountMicros,
                    priceCurrencyCode, userId);
        }
    }
}
