package com.cynovio.android.iap.huawei.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;

import java.util.List;

/**
 * Additional information required for digital goods logs.
 */
public final class AuditParams {

    @Nullable
    private final IapProduct product;
    /**
     * When set, this ID replaces the productID taken from the product, reservation, purchase or
     * receipt in the log entry.
     */
    @Nullable
    private final String productId;
    @Nullable
    private final IapReservation reservation;
    @Nullable
    private final IapPurchase purchase;
    /**
     * DefaultAuditLogger casts this to InAppPurchaseData, so other SignedPurchase types make
     * logging throw.
     */
    @Nullable
    private SignedPurchase receipt;
    /**
     * Logged under the "products" key as type, sequence and ID for each entry.
     */
    @Nullable
    private final List<IapProductDetails> validProducts;
    /**
     * Logged under the "invalidProducts" key as type, sequence and ID for each entry.
     */
    @Nullable
    private final List<IapProduct> invalidProducts;
    /**
     * Only the product ID, payment ID and original payment ID of each purchase are logged, under
     * "txtPurchases".
     */
    @Nullable
    private final List<IapPurchase> purchases;

    /**
     * Objects and lists are stored by reference and not copied. A list changed by the caller after
     * build is logged with its contents at logging time.
     */
    private AuditParams(@Nullable String productId,
                        @Nullable IapProduct product,
                        @Nullable IapReservation reservation,
                        @Nullable IapPurchase purchase,
                        @Nullable SignedPurchase receipt,
                        @Nullable List<IapProductDetails> validProducts,
                        @Nullable List<IapProduct> invalidProducts,
                        @Nullable List<IapPurchase> purchases) {
        this.productId = productId;
        this.product = product;
        this.reservation = reservation;
        this.purchase = purchase;
        this.receipt = receipt;
        this.validProducts = validProducts;
        this.invalidProducts = invalidProducts;
        this.purchases = purchases;
    }

    /**
     * Returns a new builder.
     *
     * @return {@link AuditParams.Builder}
     */
    public static Builder builder() {
        // Every call returns a new builder with all fields null. Unset fields are left out of the
        // log entry.
        return new Builder();
    }

    /**
     * Returns product unique ID.
     * <p>
     * Set the product unique ID defined on the console.
     * </p>
     *
     * @return Product unique ID
     */
    @Nullable
    public String getProductId() {
        return productId;
    }

    /**
     * Returns product that you want to receive details.
     *
     * @return Product details.
     */
    @Nullable
    public IapProduct getProduct() {
        return product;
    }

    /**
     * Returns reserved payment information.
     *
     * @return Reserved payment information.
     */
    @Nullable
    public IapReservation getReservation() {
        return reservation;
    }

    /**
     * Returns verification target purchase.
     *
     * @return Verification target purchase.
     */
    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    /**
     * Returns receipt.
     *
     * @return Receipt.
     */
    @Nullable
    public SignedPurchase getReceipt() {
        return receipt;
    }

    /**
     * Returns a list of valid products.
     *
     * @return List of valid products.
     */
    @Nullable
    public List<IapProductDetails> getValidProducts() {
        return validProducts;
    }

    /**
     * Invalid product or unauthorized list to retrieve additional information
     *
     * @return Invalid product or unauthorized list.
     */
    @Nullable
    public List<IapProduct> getInvalidProducts() {
        return invalidProducts;
    }

    /**
     * Returns a list of all purchase information that have committed purchases.
     *
     * @return A list of all purchase information that have committed purchases.
     */
    @Nullable
    public List<IapPurchase> getPurchases() {
        return purchases;
    }

    /**
     * Builder for {@link AuditParams}.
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
        private SignedPurchase receipt;
        @Nullable
        private List<IapProductDetails> validProducts;
        @Nullable
        private List<IapProduct> invalidProducts;
        @Nullable
        private List<IapPurchase> purchases;

        /**
         * Private, so builders are obtained only through AuditParams.builder().
         */
        private Builder() {
            // Nothing
        }

        /**
         * Sets product unique ID.
         * <p>
         * Set the product unique ID defined on the console.
         * </p>
         *
         * @param productId Product unique ID.
         * @return {@link AuditParams.Builder}
         */
        public Builder setProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets product that you want to receive details.
         *
         * @param product Product details.
         * @return {@link AuditParams.Builder}
         */
        public Builder setProduct(@Nullable IapProduct product) {
            this.product = product;
            return this;
        }

        /**
         * Sets reserved payment information.
         *
         * @param reservation Reserved payment information.
         * @return {@link AuditParams.Builder}
         */
        public Builder setReservation(@Nullable IapReservation reservation) {
            this.reservation = reservation;
            return this;
        }

        /**
         * Sets verification target purchase.
         *
         * @param purchase Verification target purchase.
         * @return {@link AuditParams.Builder}
         */
        public Builder setPurchase(@Nullable IapPurchase purchase) {
            this.purchase = purchase;
            return this;
        }

        /**
         * Sets receipt.
         *
         * @param receipt Receipt.
         * @return {@link AuditParams.Builder}
         */
        public Builder setReceipt(@Nullable SignedPurchase receipt) {
            // Pass an InAppPurchaseData implementation, because the logger casts the receipt to
            // that type.
            this.receipt = receipt;
            return this;
        }

        /**
         * Sets a list of valid products.
         *
         * @param validProducts A list of valid products.
         * @return {@link AuditParams.Builder}
         */
        public Builder setValidProducts(@Nullable List<IapProductDetails> validProducts) {
            this.validProducts = validProducts;
            return this;
        }

        /**
         * Sets invalid product or unauthorized list to retrieve additional information.
         *
         * @param invalidProducts Invalid product or unauthorized list.
         * @return {@link AuditParams.Builder}
         */
        public Builder setInvalidProducts(@Nullable List<IapProduct> invalidProducts) {
            this.invalidProducts = invalidProducts;
            return this;
        }

        /**
         * Sets a list of all purchase information that have committed purchases.
         *
         * @param purchases A list of all purchase information that have committed purchases.
         * @return {@link AuditParams.Builder}
         */
        public Builder setPurchases(@Nullable List<IapPurchase> purchases) {
            this.purchases = purchases;
            return this;
        }

        /**
         * Creates a  {@link AuditParams} object.
         *
         * @return {@link AuditParams}
         */
        @NonNull
        public AuditParams build() {
            // Captures the current values, so setter calls made later on the same builder do not
            // change objects already built. Lists are still shared with the caller.
            return new AuditParams(productId, product, reservation, purchase, receipt, validProducts, invalidProducts, purchases);
        }
    }
}
