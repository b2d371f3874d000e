package com.cynovio.android.iap.onestore.v19.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * This class describes the transaction information of a payment, identified by a payment sequence.
 */
public final class PaymentTransaction extends Transaction {
    /**
     * Payment sequence that identifies the payment information.
     */
    @NonNull
    private final String paymentSeq;

    /**
     * Private, so every instance comes from Builder.build() and has non-empty product type,
     * product ID and payment sequence.
     */
    private PaymentTransaction(@NonNull String productType, @NonNull String productId,
            @NonNull String paymentSeq) {
        super(productType, productId);
        this.paymentSeq = paymentSeq;
    }

    /**
     * Create a builder to build {@link PaymentTransaction}.
     *
     * @return builder to build {@link PaymentTransaction}
     */
    public static PaymentTransaction.Builder builder() {
        return new Builder();
    }

    /**
     * Get the payment sequence.
     *
     * @return payment sequence
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Builder to build {@link PaymentTransaction}.
     */
    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        @Nullable
        private String paymentSeq;

        /**
         * A Builder can only be obtained through PaymentTransaction.builder().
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
        public PaymentTransaction.Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Set product ID.
         *
         * @param productId product ID
         * @return product ID setter
         */
        public PaymentTransaction.Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Set payment sequence.
         *
         * @param paymentSeq payment sequence
         * @return payment sequence setter
         */
        public PaymentTransaction.Builder setPaymentSeq(@NonNull String paymentSeq) {
            // Setters store values unchecked; a null or empty value is caught only when build()
            // runs.
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * Build payment transaction.
         *
         * @return built payment transaction
         */
        public PaymentTransaction build() {
            // Checked in this order, so the first missing value decides which message is reported.
            // The builder stays usable, and each call makes a new instance from the current
            // values.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq,
                    "Payment sequence cannot be null or empty.");
            return new PaymentTransaction(productType, productId, paymentSeq);
        }
    }
}
