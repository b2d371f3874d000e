/*
 * Holds one immutable purchase reservation (product, payment sequence, user, time, access token
 * and optional extras) and turns it into JSON. Instances come only from Builder: callers chain its
 * setters, then build() runs Validate.notNullOrEmpty on the five required strings before calling
 * the private constructor, which copies the extras map. toJsonString and toJsonPrettyString both
 * go through toJsonObject and return null instead of throwing.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IapReservation {

    @NonNull
    private final String productType;

    @NonNull
    private final String productId;

    @NonNull
    private final String paymentSeq;

    @NonNull
    private final String userId;

    /**
     * Taken from Builder without any check; it is 0 when setReservationTime was never called.
     */
    private final long reservationTime;

    @NonNull
    private final String accessToken;

    /**
     * Stays null when no extras were given; otherwise it holds a private HashMap copy, so later
     * edits to the map passed to the builder are not seen here.
     */
    @Nullable
    private Map<String, Object> extras;

    /**
     * Private so that every instance goes through the checks in Builder.build first.
     */
    private IapReservation(@NonNull String productType,
                           @NonNull String productId,
                           @NonNull String paymentSeq,
                           @NonNull String userId,
                           long reservationTime,
                           @NonNull String accessToken,
                           @Nullable Map<String, Object> extras) {
        this.productType = productType;
        this.productId = productId;
        this.paymentSeq = paymentSeq;
        this.userId = userId;
        this.reservationTime = reservationTime;
        this.accessToken = accessToken;
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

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
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public long getReservationTime() {
        return reservationTime;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * putOpt skips null values, so when extras is null the object has no "extras" key at all; a
     * non-null extras map is nested as its own JSONObject.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("productId", productId)
                .putOpt("paymentSeq", paymentSeq)
                .putOpt("userId", userId)
                .putOpt("accessToken", accessToken)
                .putOpt("extras", extras != null ? new JSONObject(extras) : null);
    }

    /**
     * Returns null rather than passing on a JSONException from toJsonObject.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same as toJsonString, but indented by two spaces per level.
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Returns the copy held by this instance, or null when no extras were set.
     */
    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }


    /**
     * Prints "IapReservation: null" if the pretty JSON could not be built.
     */
    @Override
    @NonNull
    public String toString() {
        return "IapReservation: " + toJsonPrettyString();
    }

    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        @Nullable
        private String paymentSeq;
        @Nullable
        private String userId;
        @Nullable
        private String accessToken;
        /**
         * Unlike the string fields this has no null state; it starts at 0.
         */
        long reservationTime;
        @Nullable
        private Map<String, Object> extras;

        private Builder() {
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPaymentSequence(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setReservationTime(long reservationTime) {
            this.reservationTime = reservationTime;
            return this;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Keeps the caller's reference; the copy is made only when build() hands the map to the
         * constructor.
         */
        public Builder setExtras(@Nullable Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Checks productType, productId, paymentSeq, userId and accessToken in that order, each
         * with its own message; reservationTime and extras are passed through unchecked.
         */
        public IapReservation build() {
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");

            return new IapReservation(productType, productId, paymentSeq, userId, reservationTime, accessToken, extras);
        }
    }
}
