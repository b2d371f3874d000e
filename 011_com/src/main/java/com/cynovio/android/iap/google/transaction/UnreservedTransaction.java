package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreservedTransaction extends Transaction {
    @NonNull
    private final IapAccount account;
    @NonNull
    private final String productType;
    /**
     * Price in millionths of the currency unit, so 1990000 in a currency means 1.99 of it; build()
     * does not check it.
     */
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;

    private UnreservedTransaction(@NonNull IapAccount account,
                                  @NonNull String productType,
                                  @NonNull String productId,
                                  long priceAmountMicros,
                                  @NonNull String priceCurrencyCode) {
        super(productId);
        this.account = account;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @NonNull
    static UnreservedTransactionBuilder builder(@NonNull IapAccount account) {
        return new UnreservedTransactionBuilder(account);
    }

    @Override
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Unlike ReservedTransaction, the ID comes from the account rather than a payment seq.
     */
    @NonNull
    public String getUserId() {
        return account.getAccountId();
    }

    /**
     * Package-private; matching is left to IapAccount.matchesAccountId.
     */
    boolean matchesUserId(@NonNull String userId) {
        return account.matchesAccountId(userId);
    }

    @Override
    @NonNull
    public String getObfuscatedAccountId() {
        return account.getObfuscatedAccountId();
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt keeps the long price even when it is 0, so "priceAmountMicros" is always present.
        return super.toJson()
                .putOpt("userId", account.getAccountId())
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    @Override
    @NonNull
    public String toString() {
        return "IapUnreservedTransaction: " + toPrettyJsonString();
    }

    public static class UnreservedTransactionBuilder {
        @NonNull
        private final IapAccount account;

        @Nullable
        private String productType;
        @Nullable
        private String productId;
        /**
         * Defaults to 0 when setPriceAmountMicros is never called, and build() accepts that value.
         */
        private long priceAmountMicros;
        @Nullable
        private String priceCurrencyCode;

        private UnreservedTransactionBuilder(@NonNull IapAccount account) {
            this.account = account;
        }

        public UnreservedTransactionBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public UnreservedTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public UnreservedTransactionBuilder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public UnreservedTransactionBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Checks only the three string fields; the account comes from the constructor and the
         * price is not validated.
         */
        public UnreservedTransaction build() {
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            return new UnreservedTransaction(account, productType, productId, priceAmountMicros, priceCurrencyCode);
        }
    }
}
