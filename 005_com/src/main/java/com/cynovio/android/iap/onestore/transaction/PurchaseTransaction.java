/*
 * Holds a purchase that has already been made: the product type and ID kept by Transaction, plus a
 * payment sequence string. PurchaseTransactionBuilder collects the three values through chained
 * setters. Its build passes each value to Validate.notNullOrEmpty before calling the private
 * constructor, so build is the only way to get an instance.
 */
package com.cynovio.android.iap.onestore.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

public final class PurchaseTransaction extends Transaction {

    @NonNull
    private final String paymentSeq;

    private PurchaseTransaction(@NonNull String productType,
                                @NonNull String productId,
                                @NonNull String paymentSeq) {
        super(productType, productId);
        this.paymentSeq = paymentSeq;
    }

    public static PurchaseTransactionBuilder builder() {
        return new PurchaseTransactionBuilder();
    }

    @NonNull
    public String getPaymentSeq() {
        return this.paymentSeq;
    }

    public static class PurchaseTransactionBuilder {

        @Nullable
        private String productType;

        @Nullable
        private String productId;

        @Nullable
        private String paymentSeq;

        /**
         * Private, so a builder can be obtained only through PurchaseTransaction.builder().
         */
        private PurchaseTransactionBuilder() {
        }

        public PurchaseTransactionBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public PurchaseTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public PurchaseTransactionBuilder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * The builder keeps its values after build, so it can produce more transactions with the
         * same or changed fields.
         */
        public PurchaseTransaction build() {
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(this.productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.paymentSeq, "Payment sequence cannot be null or empty.");
            return new PurchaseTransaction(this.productType,
                    this.productId,
                    this.paymentSeq);
        }
    }
}
