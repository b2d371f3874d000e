package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Represents parameters of an operation to reserve to purchase products.
 *
 * @see MyCardMobillClient#reservePurchase(MyCardMobillReservationParams)
 */
public final class MyCardMobillReservationParams {

    @NonNull
    private final String productId;

    @NonNull
    private final String productType;

    @NonNull
    private final String userId;

    @NonNull
    private final String countryCode;

    private final boolean testMode;

    @Nullable
    private final String developerPayload;

    @Nullable
    private final Map<String, String> extras;

    @Nullable
    private final Map<String, String> headers;

    /**
     * Only reached through Builder.build, which has already checked the required fields. The maps
     * are stored by reference, not copied.
     */
    private MyCardMobillReservationParams(@NonNull String productId, @NonNull String productType,
                                          @NonNull String userId, @NonNull String countryCode,
                                          boolean testMode, @Nullable String developerPayload,
                                          @Nullable Map<String, String> headers, @Nullable Map<String, String> extras) {
        this.productId = productId;
        this.productType = productType;
        this.userId = userId;
        this.countryCode = countryCode;
        this.testMode = testMode;
        this.developerPayload = developerPayload;
        this.headers = headers;
        this.extras = extras;
    }

    /**
     * Creates a new builder to build {@link MyCardMobillReservationParams}.
     *
     * @return the {@link MyCardMobillReservationParams} builder.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Gets the product ID.
     *
     * @return the product ID.
     */
    @NonNull
    public String getProductId() {
        return this.productId;
    }

    /**
     * Gets the type of product.
     *
     * @return the product type.
     */
    @NonNull
    public String getProductType() {
        return this.productType;
    }

    /**
     * Gets the user ID.
     *
     * @return the user ID.
     */
    @NonNull
    public String getUserId() {
        return this.userId;
    }

    /**
     * Gets the country code.
     *
     * @return the country code.
     */
    @NonNull
    public String getCountryCode() {
        return this.countryCode;
    }

    /**
     * Gets a boolean value indicating whether the purchase is test purchase or not.
     *
     * @return whether the purchase is a test purchase or not.
     */
    public boolean isTestMode() {
        return this.testMode;
    }

    /**
     * Gets payload of the purchase defined by developer.
     *
     * @return the developer payload.
     */
    @Nullable
    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    /**
     * Gets the reservation extras.
     *
     * @return the extras.
     */
    @Nullable
    public Map<String, String> getExtras() {
        return this.extras;
    }

    /**
     * Gets the custom HTTP request headers.
     *
     * @return the headers.
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * {@link MyCardMobillReservationParams} builder class.
     */
    public static class Builder {
        /**
         * Fields stay nullable while building; nothing is checked until build().
         */
        @Nullable
        private String productId;

        @Nullable
        private String productType;

        @Nullable
        private String userId;

        @Nullable
        private String countryCode;

        /**
         * Boxed so build() can tell that setTestMode was never called. In that case build() fails
         * rather than defaulting to false.
         */
        @Nullable
        private Boolean testMode;

        @Nullable
        private String developerPayload;

        @Nullable
        private Map<String, String> headers;

        @Nullable
        private Map<String, String> extras;

        /**
         * Sets the product ID.
         *
         * @param productId The product ID.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        @NonNull
        public Builder setProductId(@Nullable String productId) {
            // Null or empty values are accepted here and rejected only in build().
            this.productId = productId;
            return this;
        }

        /**
         * Sets the type of product.
         *
         * @param productType The product type.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets the user ID.
         *
         * @param userId The user ID.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Sets the country code.
         *
         * @param countryCode The country code.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        @NonNull
        public Builder setCountryCode(@Nullable String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Sets a boolean value indicating whether the purchase is test purchase or not.
         *
         * @param testMode whether the purchase is test purchase or not.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        /**
         * Sets payload of the purchase defined by developer.
         *
         * @param developerPayload The developer payload.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Sets the custom HTTP request headers.
         *
         * @param headers the custom HTTP request headers.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        @NonNull
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            // Passed to the reservation request as custom HTTP headers. The map is kept by
            // reference, so later changes by the caller show up in the built params.
            this.headers = headers;
            return this;
        }

        /**
         * Sets the reservation extras.
         *
         * @param extras The extras.
         * @return the {@link MyCardMobillReservationParams} builder.
         */
        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // Each entry becomes a top-level field of the reservation body, written after the
            // fixed fields. An entry named like a fixed field, for example "productId", replaces
            // that field's value.
            this.extras = extras;
            return this;
        }

        /**
         * Builds {@link MyCardMobillReservationParams} object.
         *
         * @return the {@link MyCardMobillReservationParams}.
         */
        @NonNull
        public MyCardMobillReservationParams build() {
            // productId, productType, userId and countryCode must be non-null and non-empty, and
            // testMode must have been set. developerPayload, headers and extras may stay null.
            Validate.notNullOrEmpty(this.productId, "ProductId cannot be null or empty.");
            Validate.notNullOrEmpty(this.productType, "ProductType cannot be null or empty.");
            Validate.notNullOrEmpty(this.userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.countryCode, "Country code cannot be null or empty.");
            Validate.notNull(this.testMode, "Test mode cannot be null.");

            // Unboxing testMode relies on the null check above.
            return new MyCardMobillReservationParams(this.productId, this.productType, this.userId, this.countryCode,
                    this.testMode, this.developerPayload, this.headers, this.extras);
        }
    }
}
