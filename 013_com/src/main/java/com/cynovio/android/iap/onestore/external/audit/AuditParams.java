/*
 * Holds the optional extra values that DefaultAuditLogger turns into log payload keys, as an
 * immutable object whose nine fields are all nullable. Instances come only from builder(). The
 * caller sets any subset of values on the Builder, then build() passes them into a new
 * AuditParams, and the logger reads them back through the getters. A field left unset stays null,
 * and the logger then leaves its key out of the payload.
 */
package com.cynovio.android.iap.onestore.external.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;

import java.util.List;

/**
 * 로그 전송 시 사용하는 전용 매개변수를 정의한다.
 */
public final class AuditParams {
    /**
     * Each field is final and set once by the private constructor, and this class has no setters,
     * so a built instance keeps the same references.
     */
    @Nullable
    private final String productId;                    // 상품 아이디
    @Nullable
    private final IapProduct product;                  // 상품 정보
    @Nullable
    private final IapReservation reservation;          // IapReservation 객체
    @Nullable
    private final IapPurchase purchase;                // IapPurchase 객체
    /**
     * Lists keep the same reference the Builder held and are not copied, so changes the caller
     * later makes to a list show up when the logger reads it.
     */
    @Nullable
    private final List<IapProductDetails> productDetails; // 구매 가능 상품 목록
    @Nullable
    private final List<IapProduct> invalidProducts;    // 구매 불가능 상품 목록
    @Nullable
    private final List<IapPurchase> purchases;         // 구매 내역 목록
    @Nullable
    private final String accessToken;                  // 액세스 토큰
    @Nullable
    private final String purchaseResultUrl;            // 구매 결과 URL

    /**
     * Private so that instances are built only through Builder. Arguments map one-to-one to fields
     * in declaration order, so adding a field means changing this signature and the call in
     * build() together.
     */
    private AuditParams(@Nullable String productId, @Nullable IapProduct product,
                        @Nullable IapReservation reservation, @Nullable IapPurchase purchase,
                        @Nullable List<IapProductDetails> productDetails,
                        @Nullable List<IapProduct> invalidProducts,
                        @Nullable List<IapPurchase> purchases,
                        @Nullable String accessToken,
                        @Nullable String purchaseResultUrl) {
        this.productId = productId;
        this.product = product;
        this.reservation = reservation;
        this.purchase = purchase;
        this.productDetails = productDetails;
        this.invalidProducts = invalidProducts;
        this.purchases = purchases;
        this.accessToken = accessToken;
        this.purchaseResultUrl = purchaseResultUrl;
    }

    /**
     * Returns a fresh Builder on each call with every value null; the Builder constructor is
     * private, so this is the only way to get one.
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
    public List<IapProductDetails> getProductDetails() {
        return productDetails;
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
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getPurchaseResultUrl() {
        return purchaseResultUrl;
    }

    /**
     * Mutable staging area that mirrors the nine fields of AuditParams. Each setter returns this
     * so calls can be chained, and setting a value twice keeps the last one.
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
        private List<IapProductDetails> productDetails;
        @Nullable
        private List<IapProduct> invalidProducts;
        @Nullable
        private List<IapPurchase> purchases;
        @Nullable
        private String accessToken;
        @Nullable
        private String purchaseResultUrl;

        private Builder() {
        }

        /**
         * Passing null clears a value set earlier. The logger writes this id under productID after
         * the purchase, reservation and product entries, so this value replaces theirs.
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

        public Builder setProductDetails(@Nullable List<IapProductDetails> productDetails) {
            this.productDetails = productDetails;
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

        public Builder setAccessToken(@Nullable String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setPurchaseResultUrl(@Nullable String purchaseResultUrl) {
            this.purchaseResultUrl = purchaseResultUrl;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new AuditParams from the current values,
         * and later setter calls do not change instances already built.
         */
        @NonNull
        public AuditParams build() {
            return new AuditParams(productId, product, reservation, purchase,
                    productDetails, invalidProducts, purchases,
                    accessToken, purchaseResultUrl);
        }
    }
}
