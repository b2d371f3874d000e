package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * SDK 외부결제 구매 내역 조회 파라미터
 */
@SuppressWarnings("WeakerAccess")
public class QueryExternalPurchaseParams {
    @NonNull
    private final String userId;
    @NonNull
    private final String accessToken;
    @Nullable
    private final Map<String, String> headers;

    /**
     * Reached only through Builder.build(), which has already rejected a null or empty user ID and
     * access token.
     */
    private QueryExternalPurchaseParams(@NonNull String userId,
                                        @NonNull String accessToken,
                                        @Nullable Map<String, String> headers) {
        this.userId = userId;
        this.accessToken = accessToken;
        // The headers map is stored as given, so later changes by the caller show through.
        this.headers = headers;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getUserId() {
        return this.userId;
    }

    @NonNull
    public String getAccessToken() {
        return this.accessToken;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * A builder can be reused, and every object it builds shares the same headers map.
     */
    public static class Builder {
        @Nullable
        private String userId;
        @Nullable
        private String accessToken;
        @Nullable
        private Map<String, String> headers;

        private Builder() {
        }

        /**
         * 사용자 ID를 설정한다.
         *
         * @param userId 사용자 ID
         * @return Builder
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Access token을 설정한다.
         *
         * @param accessToken access token
         * @return Builder
         */
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 별도 추가로 전달해야하는 데이터(Request header)를 설정한다.
         *
         * @param headers 별도 추가로 전달해야하는 데이터(Request header)
         * @return Builder
         */
        public Builder setHeaders(@NonNull Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * {@link QueryExternalPurchaseParams} 객체를 생성하여 반환한다.
         *
         * @return {@link QueryExternalPurchaseParams} 객체
         * @throws IllegalArgumentException userId 또는 accessToken 이 없는 경우 발생
         */
        public QueryExternalPurchaseParams build() {
            // Headers are optional and are not checked.
            Validate.notNullOrEmpty(this.userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.accessToken, "Access token cannot be null or empty.");

            return new QueryExternalPurchaseParams(this.userId, this.accessToken, this.headers);
        }
    }
}
