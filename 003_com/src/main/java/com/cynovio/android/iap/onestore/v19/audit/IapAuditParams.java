/*
 * Carries optional billing objects from a caller to the audit logger, which reads them through the
 * getters and flattens each one that is set into log fields. Instances come only from builder():
 * the private constructor makes an empty object, each Builder setter writes into that one object,
 * and build returns it. Any field left unset stays null and is skipped by the logger.
 */
package com.cynovio.android.iap.onestore.v19.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;

import java.util.List;

/**
 * 감사 로깅 전달용 객체.
 */
public class IapAuditParams {
    /**
     * When set, this value replaces any productID taken from the product, purchase, purchase data
     * or reservation in the logged record.
     */
    @Nullable
    private String productId;
    @Nullable
    private IapProduct product;
    @Nullable
    private IapReservation reservation;
    @Nullable
    private IapPurchase purchase;
    @Nullable
    private PurchaseData purchaseData;
    /**
     * Logged as a JSON array under the products key, one object per entry.
     */
    @Nullable
    private List<IapProductDetails> validProducts;
    /**
     * Logged as a JSON array under invalidProducts.
     */
    @Nullable
    private List<IapProduct> invalidProducts;
    /**
     * Logged under txtPurchases, keeping only the ids of each purchase.
     */
    @Nullable
    private List<IapPurchase> purchases;

    private IapAuditParams() {
    }

    /**
     * Each call starts a new, empty params object.
     */
    public static Builder builder() {
        return new Builder(new IapAuditParams());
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
    public PurchaseData getPurchaseData() {
        return purchaseData;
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
     * 로깅에 사용할 레코드를 생성하기 위해 사용할 수 있는 빌더.
     */
    public static class Builder {
        @NonNull
        private final IapAuditParams params;

        private Builder(@NonNull IapAuditParams params) {
            this.params = params;
        }

        public Builder setProductId(@Nullable String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProduct(@Nullable IapProduct product) {
            params.product = product;
            return this;
        }

        public Builder setReservation(@Nullable IapReservation reservation) {
            params.reservation = reservation;
            return this;
        }

        public Builder setPurchase(@Nullable IapPurchase purchase) {
            params.purchase = purchase;
            return this;
        }

        public Builder setPurchaseData(@Nullable PurchaseData purchaseData) {
            params.purchaseData = purchaseData;
            return this;
        }

        /**
         * Keeps the list reference as given, so later changes to that list show up when the record
         * is written.
         */
        public Builder setValidProducts(@Nullable List<IapProductDetails> validIapProducts) {
            params.validProducts = validIapProducts;
            return this;
        }

        public Builder setInvalidProducts(@Nullable List<IapProduct> invalidIapProducts) {
            params.invalidProducts = invalidIapProducts;
            return this;
        }

        public Builder setPurchases(@Nullable List<IapPurchase> purchases) {
            params.purchases = purchases;
            return this;
        }

        @NonNull
        public IapAuditParams build() {
            return params;
        }
    }
}
