package com.cynovio.android.iap.amazon.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 거래가 예약된 트랜잭션을 나타냅니다.
 */
public final class PurchaseTransaction extends BaseTransaction {
    /**
     * 결제 번호.
     */
    @NonNull
    private final String paymentSeq;

    /**
     * 인스턴스를 생성합니다.
     *
     * @param productType 상품 유형.
     * @param productId   상품 식별자.
     * @param paymentSeq  결제 번호.
     */
    PurchaseTransaction(@NonNull String productType,
                        @NonNull String productId,
                        @NonNull String paymentSeq) {
        super(productType, productId);
        this.paymentSeq = paymentSeq;
    }

    /**
     * 인스턴스 빌더를 생성합니다.
     *
     * @return 인스턴스 빌더.
     */
    @NonNull
    public static PurchaseTransactionBuilder builder() {
        return new PurchaseTransactionBuilder();
    }

    /**
     * 결제 번호를 반환합니다.
     *
     * @return 결제 번호.
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // Adds paymentSeq to the base productType and productId fields. putOpt skips null values,
        // but build() never lets paymentSeq be null.
        return super.toJson().putOpt("paymentSeq", paymentSeq);
    }

    @Nullable
    @Override
    public String toJsonString() {
        try {
            // Returns null instead of throwing when JSON conversion fails.
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public String toPrettyJsonString() {
        try {
            // Indents nested output by 2 spaces.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // If conversion fails, the text ends in "null", because the JSON string is null.
        return "IapTransaction: " + toPrettyJsonString();
    }

    public static class PurchaseTransactionBuilder {
        /**
         * 상품 식별자.
         */
        @Nullable
        private String productId;

        /**
         * 상품 유형.
         */
        @Nullable
        private String productType;

        /**
         * 결제 번호.
         */
        @Nullable
        private String paymentSeq;

        /**
         * Private, so instances come only from builder().
         */
        private PurchaseTransactionBuilder() {
        }

        /**
         * 예약한 상품 식별자를 설정합니다.
         *
         * @param productId 예약한 상품 식별자.
         * @return 빌더 인스턴스.
         */
        public PurchaseTransactionBuilder setProductId(@NonNull String productId) {
            // Setters return this for chaining. Calling one again overwrites the earlier value.
            this.productId = productId;
            return this;
        }

        /**
         * 예약한 상품 유형을 지정합니다.
         *
         * @param productType 예약한 상품 유형.
         * @return 빌더 인스턴스.
         */
        public PurchaseTransactionBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 예약 결제 결제번호를 설정합니다.
         *
         * @param paymentSeq 예약된 결제 결제번호.
         * @return 빌더 인스턴스.
         */
        public PurchaseTransactionBuilder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * 구매 거래가 설정된 트랜잭션 정보의 인스턴스를 생성합니다.
         *
         * @return 인스턴스.
         */
        public PurchaseTransaction build() {
            // All three fields must be set and non-empty. The checks run in this order, so the
            // first missing field's message is the one reported.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");

            return new PurchaseTransaction(productType, productId, paymentSeq);
        }
    }
}
