package com.cynovio.android.iap.onestore.v16.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.onestore.OneStoreClient.Purchase;
import com.skplanet.dodo.pdu.Response.Product;

import java.util.List;

/**
 * Params for an audit log (the log is recorded by calling the {@link IapAuditLogger#log(String, String, String,
 * String, AuditParams)} method.
 *
 * @see AuditParamKeys AuditParamKeys for key item description
 * @see AuditTaskNames AuditTaskNames for default task name
 */
public final class AuditParams {

    /**
     * Id of product.
     */
    @Nullable
    private final String productId;

    /**
     * Id list of product.
     */
    @Nullable
    private final List<String> productIds;

    /**
     * @see IapProduct
     */
    @Nullable
    private final IapProduct iapProduct;

    /**
     * @see IapReservation
     */
    @Nullable
    private final IapReservation iapReservation;

    /**
     * @see IapPurchase
     */
    @Nullable
    private final IapPurchase iapPurchase;

    /**
     * @see Purchase
     */
    @Nullable
    private final Purchase purchase;

    /**
     * @see IapProductDetails
     */
    @Nullable
    private final List<IapProductDetails> validIapProducts;

    /**
     * @see IapProduct
     */
    @Nullable
    private final List<IapProduct> invalidIapProducts;

    /**
     * @see IapPurchase
     */
    @Nullable
    private final List<IapPurchase> iapPurchases;

    /**
     * @see Product
     */
    @Nullable
    private final List<Product> purchaseHistory;

    /**
     * Every field is optional and stored as given. Lists are kept by reference, so changing a list
     * after build() changes what a later log call writes.
     */
    private AuditParams(@Nullable String productId, @Nullable List<String> productIds, @Nullable IapProduct iapProduct,
                        @Nullable IapReservation iapReservation, @Nullable IapPurchase iapPurchase,
                        @Nullable Purchase purchase, @Nullable List<IapProductDetails> validIapProducts,
                        @Nullable List<IapProduct> invalidIapProducts, @Nullable List<IapPurchase> iapPurchases,
                        @Nullable List<Product> purchaseHistory) {
        this.productId = productId;
        this.productIds = productIds;
        this.iapProduct = iapProduct;
        this.iapReservation = iapReservation;
        this.iapPurchase = iapPurchase;
        this.purchase = purchase;
        this.validIapProducts = validIapProducts;
        this.invalidIapProducts = invalidIapProducts;
        this.iapPurchases = iapPurchases;
        this.purchaseHistory = purchaseHistory;
    }

    /**
     * Returns a new {@link Builder} instance.
     *
     * @return {@link Builder}
     */
    public static Builder builder() {
        // Each call returns a fresh builder with every field null. Building it untouched gives
        // params that add no keys to a log entry.
        return new Builder();
    }

    @Nullable
    public String getProductId() {
        // When set, this id is written as productID and overrides the id of any product,
        // reservation, purchase or receipt in the same params.
        return productId;
    }

    @Nullable
    public List<String> getProductIds() {
        return productIds;
    }

    @Nullable
    public IapProduct getIapProduct() {
        return iapProduct;
    }

    @Nullable
    public IapReservation getIapReservation() {
        return iapReservation;
    }

    @Nullable
    public IapPurchase getIapPurchase() {
        return iapPurchase;
    }

    @Nullable
    public Purchase getPurchase() {
        // Receipt data. Its purchase data is logged as txtReceipt and its transaction id as
        // paymentID.
        return purchase;
    }

    @Nullable
    public List<IapProductDetails> getValidIapProducts() {
        // Logged under products, keeping only type, sequence and id of each.
        return validIapProducts;
    }

    @Nullable
    public List<IapProduct> getInvalidIapProducts() {
        // Logged under invalidProducts, keeping only type, sequence and id of each.
        return invalidIapProducts;
    }

    @Nullable
    public List<IapPurchase> getIapPurchases() {
        // Logged under txtPurchases, keeping only product id, payment id and original payment id
        // of each.
        return iapPurchases;
    }

    @Nullable
    public List<Product> getPurchaseHistory() {
        // Logged as JSON text under txtPurchaseHistory.
        return purchaseHistory;
    }

    /**
     * Builder.
     */
    public static class Builder {

        @Nullable
        private String productId;

        @Nullable
        private List<String> productIds;

        @Nullable
        private IapProduct iapProduct;

        @Nullable
        private IapReservation iapReservation;

        @Nullable
        private IapPurchase iapPurchase;

        @Nullable
        private Purchase purchase;

        @Nullable
        private List<IapProductDetails> validIapProducts;

        @Nullable
        private List<IapProduct> invalidIapProducts;

        @Nullable
        private List<IapPurchase> iapPurchases;

        @Nullable
        private List<Product> purchaseHistory;

        /**
         * Private, so instances come only from AuditParams.builder().
         */
        private Builder() {
        }

        /**
         * Sets the id of product.
         *
         * @param productId the id of product.
         * @return {@link Builder}
         */
        public Builder setProductId(@Nullable String productId) {
            // Setters return the builder for chaining. A later call replaces the earlier value,
            // and null clears it.
            this.productId = productId;
            return this;
        }

        /**
         * Sets the id list of product.
         *
         * @param productIds the id list of product.
         * @return {@link Builder}
         */
        public Builder setProductIds(@Nullable List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        /**
         * Sets the instance of {@link IapProduct}.
         *
         * @param iapProduct the product.
         * @return {@link Builder}
         */
        public Builder setIapProduct(@Nullable IapProduct iapProduct) {
            this.iapProduct = iapProduct;
            return this;
        }

        /**
         * Sets the instance of {@link IapReservation}.
         *
         * @param iapReservation the reservation.
         * @return {@link Builder}
         */
        public Builder setIapReservation(@Nullable IapReservation iapReservation) {
            this.iapReservation = iapReservation;
            return this;
        }

        /**
         * Sets the instance of {@link IapPurchase}.
         *
         * @param iapPurchase the purchase.
         * @return {@link Builder}
         */
        public Builder setIapPurchase(@Nullable IapPurchase iapPurchase) {
            this.iapPurchase = iapPurchase;
            return this;
        }

        /**
         * Sets the instance of {@link Purchase}.
         *
         * @param purchase instance of receipt data.
         * @return {@link Builder}
         */
        public Builder setPurchase(@Nullable Purchase purchase) {
            this.purchase = purchase;
            return this;
        }

        /**
         * Sets the list of valid {@link IapProductDetails}.
         *
         * @param products the valid products.
         * @return {@link Builder}
         */
        public Builder setValidIapProducts(@Nullable List<IapProductDetails> products) {
            this.validIapProducts = products;
            return this;
        }

        /**
         * Sets the list of invalid {@link IapProduct}.
         *
         * @param products the invalid products.
         * @return {@link Builder}
         */
        public Builder setInvalidIapProducts(@Nullable List<IapProduct> products) {
            this.invalidIapProducts = products;
            return this;
        }

        /**
         * Sets the list of {@link IapPurchase}.
         *
         * @param purchaseList the purchases.
         * @return {@link Builder}
         */
        public Builder setIapPurchases(@Nullable List<IapPurchase> purchaseList) {
            this.iapPurchases = purchaseList;
            return this;
        }

        /**
         * Sets the purchase history.
         *
         * @param purchaseHistory the products of purchase history.
         * @return {@link Builder}
         */
        public Builder setPurchaseHistory(@Nullable List<Product> purchaseHistory) {
            this.purchaseHistory = purchaseHistory;
            return this;
        }

        /**
         * Create a {@link AuditParams} instance.
         *
         * @return {@link AuditParams}
         */
        @NonNull
        public AuditParams build() {
            // The builder keeps its values after build(), so it can be built again. Each instance
            // gets the current values and shares any list passed in.
            return new AuditParams(productId, productIds, iapProduct, iapReservation, iapPurchase, purchase,
                    validIapProducts, invalidIapProducts, iapPurchases, purchaseHistory);
        }
    }
}
