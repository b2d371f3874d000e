package com.cynovio.android.iap.huawei.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * Represents a transaction of an in-app billing.
 */
public class PaymentTransaction extends BaseTransaction {
    /**
     * Set only through the builder, which rejects a null or empty value. It is the same sequence
     * that DeveloperPayload carries next to the hashed app key.
     */
    @NonNull
    private final String paymentSeq;

    /**
     * Constructor
     *
     * @param productType product type
     * @param productId   product ID
     * @param paymentSeq  payment sequence
     */
    private PaymentTransaction(@NonNull String productType, @NonNull String productId, @NonNull String paymentSeq) {
        // Product type and ID are stored by the base class. This class adds only the payment
        // sequence.
        super(productType, productId);
        this.paymentSeq = paymentSeq;
    }

    /**
     * Returns a builder for {@link PaymentTransaction}.
     *
     * @return the builder for {@link PaymentTransaction}.
     */
    @NonNull
    public static Builder builder() {
        // Each call returns a fresh builder with every field unset, so builders are never shared
        // between transactions.
        return new Builder();
    }

    /**
     * Returns payment sequence.
     *
     * @return payment sequence.
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * A builder class for {@link PaymentTransaction}.
     */
    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        @Nullable
        private String paymentSeq;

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
         * Sets a payment sequence.
         *
         * @param paymentSeq the payment sequence
         * @return this builder
         */
        @NonNull
        public Builder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * Creates a {@link PaymentTransaction} with the current Builder.
         *
         * @return the created {@link PaymentTransaction}.
         */
        @NonNull
        public PaymentTransaction build() {
            // The builder fields start out null and the private constructor checks nothing, so
            // these checks are the only gate before a transaction exists. They run in field order,
            // so the first missing value is the one reported.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");

            return new PaymentTransaction(productType, productId, paymentSeq);
        }
    }
}
