package com.cynovio.android.iap.amazon.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 거래를 시작하지 않은 구매 내역 트랜잭션을 나타냅니다.
 */
public final class UnreservedTransaction extends BaseTransaction {
    /**
     * 상품의 micro 단위 가격.
     */
    private final long priceAmountMicros;

    /**
     * 상품 가격 화폐단위 코드.
     */
    @NonNull
    private final String priceCurrencyCode;

    /**
     * 인스턴스를 생성합니다.
     *
     * @param productType       상품 유형.
     * @param productId         상품 식별자.
     * @param priceAmountMicros 상품의 micro 단위 가격.
     * @param priceCurrencyCode 상품 가격 화폐단위 코드.
     */
    private UnreservedTransaction(@NonNull String productType,
                                  @NonNull String productId,
                                  long priceAmountMicros,
                                  @NonNull String priceCurrencyCode) {
        // Private, so the builder is the only way to create an instance.
        super(productType, productId);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     * 인스턴스 빌더를 생성합니다.
     *
     * @return 인스턴스 빌더.
     */
    @NonNull
    public static UnreservedTransactionBuilder builder() {
        return new UnreservedTransactionBuilder();
    }

    /**
     * 상품의 micro 단위 가격을 반환합니다.
     *
     * @return 상품의 micro 단위 가격.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * 상품 가격 화폐단위 코드를 반환합니다.
     *
     * @return 상품 가격 화폐단위 코드.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // The price is always written, including 0. In micro units, 1,990,000 means 1.99 of the
        // currency.
        return super.toJson()
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    @NonNull
    @Override
    public String toString() {
        // If conversion fails, the text ends in "null".
        return "IapUnreservedTransaction: " + toPrettyJsonString();
    }

    public static class UnreservedTransactionBuilder {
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
         * 상품의 micro 단위 가격.
         */
        private long priceAmountMicros;

        /**
         * 상품 가격 화폐단위 코드.
         */
        @Nullable
        private String priceCurrencyCode;

        /**
         * Private, so builders come only from builder().
         */
        private UnreservedTransactionBuilder() {
        }

        /**
         * 상품 유형을 지정합니다.
         *
         * @param productType 상품 유형.
         * @return 빌더 인스턴스.
         */
        public UnreservedTransactionBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 상품 식별자를 설정합니다.
         *
         * @param productId 상품 식별자.
         * @return 빌더 인스턴스.
         */
        public UnreservedTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 상품의 micro 단위 가격을 설정합니다.
         *
         * @param priceAmountMicros 상품의 micro 단위 가격.
         * @return 빌더 인스턴스.
         */
        public UnreservedTransactionBuilder setPriceAmountMicros(long priceAmountMicros) {
            // Not validated: if never set it stays 0, and negative values are kept as given.
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * 상품 가격 화폐단위 코드를 설정합니다.
         *
         * @param priceCurrencyCode 상품 가격 화폐단위 코드.
         * @return 빌더 인스턴스.
         */
        public UnreservedTransactionBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * 거래를 시작하지 않은 구매 내역 트랜잭션 정보의 인스턴스를 생성합니다.
         *
         * @return 인스턴스.
         */
        public UnreservedTransaction build() {
            // Only the three string fields are checked. A price that was never set passes as 0.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");

            return new UnreservedTransaction(productType, productId, priceAmountMicros, priceCurrencyCode);
        }
    }
}
