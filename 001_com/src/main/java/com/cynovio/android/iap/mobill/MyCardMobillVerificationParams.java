package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * Represents parameters of an operation to verify the purchase.
 */
public final class MyCardMobillVerificationParams {

    @NonNull
    private final String accessToken;

    @NonNull
    private final String authCode;

    @NonNull
    private final String purchaseData;

    /**
     * Only reached through Builder.build, after all three values were checked.
     */
    private MyCardMobillVerificationParams(@NonNull String accessToken, @NonNull String authCode,
                                           @NonNull String purchaseData) {
        this.accessToken = accessToken;
        this.authCode = authCode;
        this.purchaseData = purchaseData;
    }

    /**
     * Creates a new builder to build {@link MyCardMobillVerificationParams}.
     *
     * @return the {@link MyCardMobillVerificationParams} builder.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Gets the auth token.
     *
     * @return the auth token.
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the auth code of the purchase.
     *
     * @return the auth code.
     */
    @NonNull
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Gets the purchase data.
     *
     * @return the purchase data.
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * {@link MyCardMobillVerificationParams} builder class.
     */
    public static class Builder {
        /**
         * Nothing is checked until build(), so the setters accept null.
         */
        @Nullable
        private String accessToken;

        @Nullable
        private String authCode;

        @Nullable
        private String purchaseData;

        /**
         * Sets the auth token.
         *
         * @param accessToken the auth token.
         * @return the {@link MyCardMobillVerificationParams} builder.
         */
        @NonNull
        public Builder setAccessToken(@Nullable String accessToken) {
            // Sent in the verification body as "accessToken".
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Sets the auth code of the purchase.
         *
         * @param authCode the auth code.
         * @return the {@link MyCardMobillVerificationParams} builder.
         */
        @NonNull
        public Builder setAuthCode(@Nullable String authCode) {
            // Sent in the verification body as "marketToken". It is the value returned by
            // MyCardMobillReservation.getAuthCode.
            this.authCode = authCode;
            return this;
        }

        /**
         * Sets the receipt data.
         *
         * @param purchaseData the receipt data.
         * @return the {@link MyCardMobillVerificationParams} builder.
         */
        @NonNull
        public Builder setPurchaseData(@Nullable String purchaseData) {
            // Sent in the verification body as "receipt".
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * Builds {@link MyCardMobillVerificationParams} object.
         *
         * @return the {@link MyCardMobillVerificationParams}.
         */
        public MyCardMobillVerificationParams build() {
            // All three values must be non-null and non-empty, even though the messages mention
            // only null.
            Validate.notNullOrEmpty(this.accessToken, "Access token cannot be null.");
            Validate.notNullOrEmpty(this.authCode, "Auth code cannot be null.");
            Validate.notNullOrEmpty(this.purchaseData, "Purchase data cannot be null.");

            return new MyCardMobillVerificationParams(this.accessToken, this.authCode, this.purchaseData);
        }
    }
}
