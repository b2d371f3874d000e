package com.cynovio.android.iap.google.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapSubscriptionStatus;

import java.util.List;

/**
 * AuditLogger 구현 클래스에서 사용하는 파라미터 클래스입니다.
 */
public class AuditParams {

    private AuditParams() {
    }

    /**
     * AuditParams 빌더 생성자입니다.
     *
     * @return 빌더 클래스
     */
    public static Builder builder() {
        // Each builder wraps its own fresh AuditParams. The private constructor leaves the builder
        // as the only way to create one.
        return new Builder(new AuditParams());
    }

    /**
     * When set, this ID overrides any productID taken from the product, reservation, purchase or
     * billing purchase in the log entry.
     */
    @Nullable
    private String productId;
    @Nullable
    private IapProduct product;
    @Nullable
    private IapReservation reservation;
    @Nullable
    private IapPurchase purchase;

    /**
     * In the log, its isPromotion always overrides the IapPurchase's value. Its productID and
     * paymentID override only when present and non-empty.
     */
    @Nullable
    private Purchase billingPurchase;
    /**
     * Lists are kept by reference, so changes made to a list before logging show up in the entry.
     * A null list omits its key, while an empty one logs as "[]".
     */
    @Nullable
    private List<IapProductDetails> productDetails;
    @Nullable
    private List<IapProduct> invalidProducts;
    @Nullable
    private List<IapPurchase> purchases;
    @Nullable
    private List<IapSubscriptionStatus> subscriptionsStatus;

    /**
     * 상품 ID를 반환합니다.
     *
     * @return 상품 ID
     */
    @Nullable
    public String getProductId() {
        return productId;
    }

    /**
     * 상품 정보를 반환합니다.
     *
     * @return 상품 정보
     */
    @Nullable
    public IapProduct getProduct() {
        return product;
    }

    /**
     * 상품 예약 정보를 반환합니다.
     *
     * @return 상품 예약 정보
     */
    @Nullable
    public IapReservation getReservation() {
        return reservation;
    }

    /**
     * 상품 구매 정보를 반환합니다.
     *
     * @return 상품 구매 정보
     */
    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    /**
     * 결제 SDK 구매 정보를 반환합니다.
     *
     * @return 결제 SDK 구매 정보
     */
    @Nullable
    public Purchase getBillingPurchase() {
        return billingPurchase;
    }

    /**
     * 상품 상세 정보 목록을 반환합니다.
     *
     * @return 상품 상세 정보 목록
     */
    @Nullable
    public List<IapProductDetails> getProductDetails() {
        return productDetails;
    }

    /**
     * 유효하지 않은 상품 정보 목록을 반환합니다.
     *
     * @return 유효하지 않은 상품 정보 목록
     */
    @Nullable
    public List<IapProduct> getInvalidProducts() {
        return invalidProducts;
    }

    /**
     * 상품 구매 정보 목록을 반환합니다.
     *
     * @return 상품 구매 정보 목록
     */
    @Nullable
    public List<IapPurchase> getPurchases() {
        return purchases;
    }

    /**
     * 구독 상태 정보 목록을 반환합니다.
     *
     * @return 구독 상태 정보 목록
     */
    @Nullable
    public List<IapSubscriptionStatus> getSubscriptionsStatus() {
        return subscriptionsStatus;
    }

    /**
     * AuditParams 빌더 클래스입니다.
     */
    public static class Builder {

        @NonNull
        private final AuditParams params;

        private Builder(@NonNull AuditParams params) {
            this.params = params;
        }

        /**
         * 상품 ID를 설정합니다.
         *
         * @param productId 상품 ID
         * @return 빌더 클래스
         */
        public Builder setProductId(@Nullable String productId) {
            params.productId = productId;
            return this;
        }

        /**
         * 상품 정보를 설정합니다.
         *
         * @param product 상품 정보
         * @return 빌더 클래스
         */
        public Builder setProduct(@Nullable IapProduct product) {
            params.product = product;
            return this;
        }

        /**
         * 상품 예약 정보를 설정합니다.
         *
         * @param reservation 상품 예약 정보
         * @return 빌더 클래스
         */
        public Builder setReservation(@Nullable IapReservation reservation) {
            params.reservation = reservation;
            return this;
        }

        /**
         * 상품 구매 정보를 설정합니다.
         *
         * @param purchase 상품 구매 정보
         * @return 빌더 클래스
         */
        public Builder setPurchase(@Nullable IapPurchase purchase) {
            params.purchase = purchase;
            return this;
        }

        /**
         * 결제 SDK 구매 정보를 설정합니다.
         *
         * @param billingPurchase 결제 SDK 구매 정보
         * @return 빌더 클래스
         */
        public Builder setBillingPurchase(@Nullable Purchase billingPurchase) {
            params.billingPurchase = billingPurchase;
            return this;
        }


        /**
         * 상품 상세 정보 목록을 설정합니다.
         *
         * @param productDetails 상품 상세 목록
         * @return 빌더 클래스
         */
        public Builder setProductDetails(@Nullable List<IapProductDetails> productDetails) {
            // Stores the caller's list itself, and later edits to it are visible to the logger.
            params.productDetails = productDetails;
            return this;
        }

        /**
         * 유효하지 않은 상품 정보 목록을 설정합니다.
         *
         * @param invalidProducts 유효하지 않은 상품 정보 목록
         * @return 빌더 클래스
         */
        public Builder setInvalidProducts(@Nullable List<IapProduct> invalidProducts) {
            params.invalidProducts = invalidProducts;
            return this;
        }

        /**
         * 상품 구매 정보 목록을 설정합니다.
         *
         * @param purchases 상품 구매 목록
         * @return 빌더 클래스
         */
        public Builder setPurchases(@Nullable List<IapPurchase> purchases) {
            params.purchases = purchases;
            return this;
        }

        /**
         * 구독 상태 정보 목록을 설정합니다.
         *
         * @param subscriptionsStatus 구독 상태 정보 목록
         * @return 빌더 클래스
         */
        public Builder setSubscriptionsStatus(@Nullable List<IapSubscriptionStatus> subscriptionsStatus) {
            params.subscriptionsStatus = subscriptionsStatus;
            return this;
        }

        /**
         * AuditParams 객체를 생성하여 반환합니다.
         *
         * @return AuditParams 객체
         */
        @NonNull
        public AuditParams build() {
            // Returns the same instance the builder writes to, not a copy. Setters called after
            // build still change the built params, and calling build twice returns one shared
            // object.
            return params;
        }
    }
}
