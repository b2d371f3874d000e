package com.cynovio.android.iap.mycard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 결제 예약 정보
 */
public final class IapReservation {
    /**
     * Immutable record of one reservation. All six string fields are required and checked for null
     * or empty in Builder.build(); only extras may be null.
     */
    @NonNull
    private final String productType;
    @NonNull
    private final String productId;

    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String userId;
    @NonNull
    private final String accessToken;
    @NonNull
    private final String authCode;

    /**
     * Not final; stays null when no extras were given, otherwise holds this object's own copy.
     */
    @Nullable
    private Map<String, Object> extras;

    private IapReservation(@NonNull String productType,
                           @NonNull String productId,
                           @NonNull String paymentSeq,
                           @NonNull String userId,
                           @NonNull String accessToken,
                           @NonNull String authCode,
                           @Nullable Map<String, Object> extras) {
        this.productType = productType;
        this.productId = productId;
        this.paymentSeq = paymentSeq;
        this.userId = userId;
        this.accessToken = accessToken;
        this.authCode = authCode;

        // A shallow copy: later changes to the caller's map do not reach this object, but the
        // values inside the map are shared.
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

    /**
     * 빌더 생성
     *
     * @return 빌더
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 제품 타입을 반환한다.
     *
     * @return 제품 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 제품 ID를 반환한다.
     *
     * @return 제품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 결제 시퀀스를 반환한다.
     *
     * @return 결제 시퀀스
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * 사용자 ID를 반환한다.
     *
     * @return 사용자 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Access Token 을 반환한다.
     *
     * @return accessToken
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * MyCard 사용자 인증을 위한 Authcode 를 반환한다.
     *
     * @return authCode
     */
    @NonNull
    public String getAuthCode() {
        return authCode;
    }

    /**
     * JSON 형태로 반환한다.
     *
     * @return JSON
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        // authCode is not written, so the JSON, both JSON strings and toString() never carry it.
        // putOpt skips null values, so a null extras leaves the "extras" key out.
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("productId", productId)
                .putOpt("paymentSeq", paymentSeq)
                .putOpt("userId", userId)
                .putOpt("accessToken", accessToken)
                .putOpt("extras", extras != null ? new JSONObject(extras) : null);
    }

    /**
     * JSON String 형태로 반환한다.
     *
     * @return String
     */
    @Nullable
    public String toJsonString() {
        // Returns null instead of throwing when serialization fails.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 보기 좋은 JSON String 형태로 반환한다.
     *
     * @return String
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

    /**
     * 확장 정보를 반환한다.
     *
     * @return 확장 정보
     */
    @Nullable
    public Map<String, Object> getExtras() {
        // Returns the held map itself, not a copy, so changes made through it alter this
        // reservation.
        return extras;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints "null" after the prefix when serialization fails.
        return "IapReservation: " + toPrettyJsonString();
    }

    /**
     * 빌더를 통해서 {@link IapReservation} 을 생성할 수 있다.
     */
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
        @Nullable
        private String authCode;

        /**
         * Stored as given; the copy is made only when build() runs, so changes to the map before
         * then still show.
         */
        @Nullable
        private Map<String, Object> extras;

        private Builder() {
            // empty
        }

        /**
         * 결제 시작시 사용할 {@link MyCardProductType} 을 설정한다.
         *
         * @param productType 제품 타입
         * @return 빌더
         */
        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 제품 ID를 설정한다.
         *
         * @param productId 제품 ID
         * @return 빌더
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 결제 시퀀스를 설정한다.
         *
         * @param paymentSeq 결제 시퀀스
         * @return 빌더
         */
        @NonNull
        public Builder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * 사용자 ID를 설정한다.
         *
         * @param userId {@link String} 타입의 사용자 구분 ID
         * @return 빌더
         */
        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 인증 토근을 설정한다.
         *
         * @param accessToken 접근 토근
         * @return 빌더
         */
        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * AuthCode를 설정한다.
         *
         * @param authCode MyCard 사용자 인증을 위한 authCode
         * @return 빌더
         */
        @NonNull
        public Builder setAuthCode(@NonNull String authCode) {
            this.authCode = authCode;
            return this;
        }

        /**
         * 확장 정보를 설정한다.
         *
         * @param extras 비어있는 경우를 허용한다.
         * @return 빌더
         */
        @NonNull
        public Builder setExtras(@Nullable Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * 빌더로부터 {@link IapReservation}를 생성한다.
         *
         * @return 생성된 {@link IapReservation}
         */
        @NonNull
        public IapReservation build() {
            // Checks run in this order and the first null or empty field decides the message.
            // Setters accept anything, so missing values surface only here. Extras is the only
            // field not checked.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");

            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(authCode, "Auth Code cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");

            return new IapReservation(productType, productId, paymentSeq, userId, accessToken, authCode, extras);
        }
    }
}
