/*
 * Carries the optional objects that describe one audit event, letting one argument pass any mix of
 * product ID, product, reservation, purchase, Amazon purchase and product or purchase lists to
 * IapAuditLogger.log. Values are set on a Builder from builder() and fixed by build(); any field
 * may stay null, and DefaultIapAuditLogger writes log fields only for those that are set.
 */
package com.cynovio.android.iap.amazon.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.amazon.AmazonIapClient;

import java.util.List;

/**
 * The audit parameters.
 */
public final class AuditParams {

    /**
     * Standalone product ID, logged as productID after any product, purchase or reservation info
     * is merged, so it replaces the ID those objects supply.
     */
    @Nullable
    private final String productId;
    @Nullable
    private final IapProduct product;
    @Nullable
    private final IapReservation reservation;
    @Nullable
    private final IapPurchase purchase;
    @Nullable
    private final AmazonIapClient.AmazonPurchase amazonPurchase;

    /**
     * Logged as a JSON array string under products, each entry holding type, sequence and ID.
     */
    @Nullable
    private final List<IapProductDetails> validProducts;

    /**
     * Logged the same way under invalidProducts.
     */
    @Nullable
    private final List<IapProduct> invalidProducts;

    /**
     * Logged as txtPurchases, an array with product ID, payment ID and original payment ID per
     * purchase.
     */
    @Nullable
    private final List<IapPurchase> purchases;

    /**
     * Private so instances come only from Builder.build(); list references are stored as given, so
     * later changes to those lists show through this object.
     */
    private AuditParams(@Nullable String productId, @Nullable IapProduct iapProduct, @Nullable IapReservation iapReservation,
                        @Nullable IapPurchase iapPurchase, @Nullable AmazonIapClient.AmazonPurchase amazonPurchase,
                        @Nullable List<IapProductDetails> validIapProducts,
                        @Nullable List<IapProduct> invalidIapProducts,
                        @Nullable List<IapPurchase> iapPurchases) {
        this.productId = productId;
        this.product = iapProduct;
        this.reservation = iapReservation;
        this.purchase = iapPurchase;
        this.amazonPurchase = amazonPurchase;
        this.validProducts = validIapProducts;
        this.invalidProducts = invalidIapProducts;
        this.purchases = iapPurchases;
    }

    /**
     * Each call returns a fresh Builder with every field null.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public IapProduct getProduct() {
        return product;
    }

    @Nullable
    public IapReservation getReservation() {
        return reservation;
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    @Nullable
    public AmazonIapClient.AmazonPurchase getAmazonPurchase() {
        return amazonPurchase;
    }

    @Nullable
    public List<IapProductDetails> getValidProducts() {
        return validProducts;
    }

    @Nullable
    public List<IapProduct> getInvalidProducts() {
        return invalidProducts;
    }

    @Nullable
    public List<IapPurchase> getPurchases() {
        return purchases;
    }

    /**
     * Setters store a value and return the builder for chaining; a value set twice keeps the last
     * one, and passing null clears it.
     */
    public static class Builder {

        @Nullable
        private String productId;
        @Nullable
        private IapProduct product;
        @Nullable
        private IapReservation reservation;
        @Nullable
        private IapPurchase purchase;
        @Nullable
        private AmazonIapClient.AmazonPurchase amazonPurchase;

        @Nullable
        private List<IapProductDetails> validProducts;

        @Nullable
        private List<IapProduct> invalidProducts;

        @Nullable
        private List<IapPurchase> purchases;

        private Builder() {
        }

        public Builder productId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        public Builder product(@Nullable IapProduct iapProduct) {
            this.product = iapProduct;
            return this;
        }

        public Builder reservation(@Nullable IapReservation iapReservation) {
            this.reservation = iapReservation;
            return this;
        }

        public Builder amazonPurchase(@Nullable AmazonIapClient.AmazonPurchase amazonPurchase) {
            this.amazonPurchase = amazonPurchase;
            return this;
        }

        public Builder purchase(@Nullable IapPurchase iapPurchase) {
            this.purchase = iapPurchase;
            return this;
        }

        public Builder setValidProducts(@Nullable List<IapProductDetails> validProducts) {
            this.validProducts = validProducts;
            return this;
        }

        public Builder setInvalidProducts(@Nullable List<IapProduct> invalidProducts) {
            this.invalidProducts = invalidProducts;
            return this;
        }

        public Builder setPurchases(@Nullable List<IapPurchase> purchases) {
            this.purchases = purchases;
            return this;
        }

        @NonNull
        public AuditParams build() {
            // Snapshots the builder's current fields into a new instance, so the builder can be
            // changed and built again without affecting earlier results.
            return new AuditParams(productId, product, reservation, purchase, amazonPurchase, validProducts, invalidProducts, purchases);
        }
    }
}
