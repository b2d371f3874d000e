/*
 * Holds the optional context attached to one audit entry: a product ID, a product, a reservation,
 * a purchase, lists of valid products, invalid products and purchases, and a MyCard receipt.
 * Callers fill only the fields that apply through the nested Builder, then pass the built object
 * to an AuditLogger method. DefaultAuditLogger reads it back through the getters and turns each
 * non-null field into log keys, skipping any field left null. Instances have no setters, so a
 * built object keeps the references it was given.
 */
package com.cynovio.android.iap.mycard.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.mycard.IapReservation;
import com.cynovio.android.iap.mycard.MyCardPurchaseResult;

import java.util.List;

/**
 * Audit log parameters
 *
 */
public final class AuditParams {
    /**
     * Product ID
     */
    @Nullable
    private final String productId;

    /**
     * Product details.
     */
    @Nullable
    private final IapProduct product;

    /**
     * Product reservation details.
     */
    @Nullable
    private final IapReservation reservation;

    /**
     * Purchased item details.
     */
    @Nullable
    private final IapPurchase purchase;

    /**
     * Valid product details.
     */
    @Nullable
    private final List<IapProductDetails> validProducts;

    /**
     * Invalid product details.
     */
    @Nullable
    private final List<IapProduct> invalidProducts;

    /**
     * Purchased product list.
     */
    @Nullable
    private final List<IapPurchase> purchases;

    /**
     * MyCard receipt info
     */
    @Nullable
    private final MyCardPurchaseResult receipt;

    /**
     * Private so that instances come only from Builder.build(); every argument may be null and is
     * stored as given.
     */
    private AuditParams(@Nullable String productId,
                        @Nullable IapProduct product,
                        @Nullable IapReservation reservation,
                        @Nullable IapPurchase purchase,
                        @Nullable List<IapProductDetails> validProducts,
                        @Nullable List<IapProduct> invalidProducts,
                        @Nullable List<IapPurchase> purchases,
                        @Nullable MyCardPurchaseResult receipt) {
        // The lists are kept as the same references the caller passed in, not copied, so a list
        // changed after build() also changes what a later logging call sees.
        this.productId = productId;
        this.product = product;
        this.reservation = reservation;
        this.purchase = purchase;
        this.validProducts = validProducts;
        this.invalidProducts = invalidProducts;
        this.purchases = purchases;
        this.receipt = receipt;
    }


    /**
     * Each call returns a new, empty Builder in which every field starts as null.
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

    @Nullable
    public MyCardPurchaseResult getReceipt() {
        return receipt;
    }

    /**
     * Mutable collector for the values of one AuditParams; it holds no checks, so any mix of
     * fields, including none, builds successfully.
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
        private List<IapProductDetails> validProducts;

        @Nullable
        private List<IapProduct> invalidProducts;

        @Nullable
        private List<IapPurchase> purchases;

        @Nullable
        private MyCardPurchaseResult receipt;

        /**
         * Private so that builders are obtained only through AuditParams.builder().
         */
        private Builder() {
        }

        /**
         * Each setter overwrites the previous value and returns this builder for chaining; passing
         * null clears a field set earlier.
         */
        public Builder setProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProduct(@Nullable IapProduct product) {
            this.product = product;
            return this;
        }

        public Builder setReservation(@Nullable IapReservation reservation) {
            this.reservation = reservation;
            return this;
        }

        public Builder setPurchase(@Nullable IapPurchase purchase) {
            this.purchase = purchase;
            return this;
        }

        /**
         * Only IapProductDetails items are accepted here, and they are logged under the "products"
         * key, separate from invalidProducts.
         */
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

        public Builder setReceipt(@Nullable MyCardPurchaseResult receipt) {
            this.receipt = receipt;
            return this;
        }

        /**
         * Copies the builder's current values into a new AuditParams, so the builder can be
         * changed and built again without altering objects already built.
         */
        @NonNull
        public AuditParams build() {
            return new AuditParams(productId, product, reservation, purchase, validProducts, invalidProducts, purchases, receipt);
        }
    }
}
