/*
 * Holds the product ID, product type, access token and auth code for one MyCard purchase as an
 * immutable value. It can only be created through its Builder, whose build() rejects any null or
 * empty field. toJson() writes all four fields under fixed keys, and toString() shows the indented
 * JSON of that object.
 */
package com.cynovio.android.iap.mycard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyCardTransaction {
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String accessToken;
    @NonNull
    private final String authCode;

    private MyCardTransaction(@NonNull String productId,
                              @NonNull String productType,
                              @NonNull String accessToken,
                              @NonNull String authCode) {
        this.productId = productId;
        this.productType = productType;
        this.accessToken = accessToken;
        this.authCode = authCode;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull

    public String getAuthCode() {
        return authCode;
    }

    /**
     * putOpt skips null values, but build() has already ruled out nulls, so all four keys are
     * always present, the auth code included.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("productId", productId)
                .putOpt("accessToken", accessToken)
                .putOpt("authCode", authCode);
    }

    /**
     * Returns null only when building the JSON throws; toString() then prints the prefix followed
     * by "null".
     */
    @Nullable
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "MyCardIapTransaction: " + toPrettyJsonString();
    }

    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productType;
        @Nullable
        private String accessToken;
        @Nullable
        private String authCode;

        private Builder() {
            // empty
        }

        /**
         * None of the setters checks its value; validation waits until build(), and a repeated
         * call simply replaces the earlier value.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;

            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;

            return this;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;

            return this;
        }

        public Builder setAuthCode(@NonNull String authCode) {
            this.authCode = authCode;

            return this;
        }

        /**
         * The fields are checked in a fixed order: product ID, type, access token, auth code. When
         * several are missing, the message of the first failing check is the one reported.
         */
        @NonNull
        public MyCardTransaction build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "AccessToken cannot be null or empty.");
            Validate.notNullOrEmpty(authCode, "AuthCode cannot be null or empty.");

            return new MyCardTransaction(productId, productType, accessToken, authCode);
        }
    }
}
