package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * Options to query the latest payment reservation.
 */
public class LatestReservationQuery {
    /**
     * Every field is final, so an instance never changes after construction.
     */
    @NonNull
    private final String purchaseFlowKey;
    @NonNull
    private final String productId;
    private final long purchaseTime;
    @NonNull
    private final String storeCode;

    /**
     * Constructor.
     *
     * @param purchaseFlowKey The purchase flow key.
     * @param productId       The product ID
     * @param purchaseTime    The time when it was purchased (UTC milliseconds).
     * @param storeCode       The store code.
     */
    public LatestReservationQuery(@NonNull String purchaseFlowKey, @NonNull String productId, long purchaseTime, @NonNull String storeCode) {
        // This public constructor does no validation, unlike Builder.build(), so null or empty
        // values pass through here.
        this.purchaseFlowKey = purchaseFlowKey;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.storeCode = storeCode;
    }

    /**
     * Gets the purchase flow key.
     *
     * @return The purchase flow key.
     */
    @NonNull
    public String getPurchaseFlowKey() {
        return purchaseFlowKey;
    }

    /**
     * Gets the product ID.
     *
     * @return The product ID.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Gets the time when it was purchased.
     *
     * @return The purchase time. (UTC milli seconds)
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Gets the store code.
     *
     * @return The store code.
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Builder to create a new {@link LatestReservationQuery} instance.
     */
    public static class Builder {
        @Nullable
        private String purchaseFlowKey;
        @Nullable
        private String productId;
        /**
         * Boxed so that "never set" differs from 0. build() rejects an unset value, but 0 is
         * accepted.
         */
        @Nullable
        private Long purchaseTime;
        @Nullable
        private String storeCode;

        /**
         * Set a purchase flow key.
         *
         * @param purchaseFlowKey The purchase flow key.
         * @return This builder.
         */
        @NonNull
        public Builder setPurchaseFlowKey(@NonNull String purchaseFlowKey) {
            this.purchaseFlowKey = purchaseFlowKey;
            return this;
        }

        /**
         * Set a product ID.
         *
         * @param productId The product ID.
         * @return This builder.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Set a time when it was purchased.
         *
         * @param purchaseTime The purchase time. (UTC milliseconds).
         * @return This builder.
         */
        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * Set a store code.
         *
         * @param storeCode The store code.
         * @return This builder.
         */
        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Create a new instance of {@link LatestReservationQuery}.
         *
         * @return A new instance.
         */
        @NonNull
        public LatestReservationQuery build() {
            // Checked in this order, so the first missing value is the one reported.
            Validate.notNullOrEmpty(purchaseFlowKey, "Purchase flow key cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNull(purchaseTime, "Purchase time cannot be null.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");

            // Unboxing purchaseTime here cannot fail, because the check above rejects null.
            return new LatestReservationQuery(purchaseFlowKey, productId, purchaseTime, storeCode);
        }
    }
}
