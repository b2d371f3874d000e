package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a purchase reservation.
 */
public final class ReservationParams {
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String userId;
    private final float price;
    @Nullable
    private final String priceCurrencyCode;
    @Nullable
    private final String countryCode;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, Object> extras;
    @Nullable
    private final Map<String, String> headers;

    private ReservationParams(@NonNull Builder builder) {
        productId = builder.productId;
        productType = builder.productType;
        userId = builder.userId;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        countryCode = builder.countryCode;
        developerPayload = builder.developerPayload;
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
    public String getProductType() {
        return productType;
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

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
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
        private String productType;
        private String userId;
        private float price;
        private String priceCurrencyCode;
        private String countryCode;
        private String developerPayload;
        private Map<String, Object> extras;
        private Map<String, String> headers;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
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

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * The entries are copied; each goes into the request body as a field of its own.
         */
        public Builder setExtras(@Nullable Map<String, ?> extras) {
            this.extras = extras != null ? new HashMap<String, Object>(extras) : null;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public ReservationParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            return new ReservationParams(this);
        }
    }
}
