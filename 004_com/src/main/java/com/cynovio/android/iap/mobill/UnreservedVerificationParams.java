package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of the verification of a purchase made without a reservation: the product, the
 * user, the price and the store's purchase data and signature.
 */
public final class UnreservedVerificationParams {
    @NonNull
    private final String productId;
    @NonNull
    private final String userId;
    private final float price;
    @Nullable
    private final String priceCurrencyCode;
    @Nullable
    private final String countryCode;
    @NonNull
    private final String purchaseData;
    @Nullable
    private final String purchaseSignature;
    @Nullable
    private final Map<String, Object> extras;
    @Nullable
    private final Map<String, String> headers;

    private UnreservedVerificationParams(@NonNull Builder builder) {
        productId = builder.productId;
        userId = builder.userId;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        countryCode = builder.countryCode;
        purchaseData = builder.purchaseData;
        purchaseSignature = builder.purchaseSignature;
        extras = builder.extras;
        headers = builder.headers;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getCountryCode() {
        return countryCode;
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String productId;
        private String userId;
        private float price;
        private String priceCurrencyCode;
        private String countryCode;
        private String purchaseData;
        private String purchaseSignature;
        private Map<String, Object> extras;
        private Map<String, String> headers;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceCurrencyCode(@Nullable String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setCountryCode(@Nullable String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
            return this;
        }

        public Builder setExtras(@Nullable Map<String, ?> extras) {
            this.extras = extras != null ? new HashMap<String, Object>(extras) : null;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public UnreservedVerificationParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null or empty.");
            return new UnreservedVerificationParams(this);
        }
    }
}
