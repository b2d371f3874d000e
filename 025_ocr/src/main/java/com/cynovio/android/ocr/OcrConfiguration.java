package com.cynovio.android.ocr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.utils.Preconditions;

/**
 * OCR 서비스의 설정 정보 클래스
 *
 * @see OcrService
 */
public class OcrConfiguration {
    /**
     * Both keys are non-empty, because the only way in is through Builder.build() after its
     * checks.
     */
    @NonNull
    private final String appKey;
    @NonNull
    private final String secretKey;

    /**
     * Private, so instances come only from Builder.build() and never skip the key validation.
     */
    private OcrConfiguration(@NonNull String appKey, @NonNull String secretKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * {@link OcrConfiguration} 빌더 생성
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * {@link OcrConfiguration}의 빌더 클래스
     */
    public static class Builder {
        @Nullable
        private String appKey;
        @Nullable
        private String secretKey;

        /**
         * Builders are obtained only through OcrConfiguration.newBuilder().
         */
        private Builder() {
        }

        /**
         * App Key 설정
         *
         * @param appKey App Key
         * @return 현재 설정 중인 {@link Builder}
         */
        @NonNull
        public Builder appKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Secret Key 설정
         *
         * @param secretKey Secret Key
         * @return 현재 설정 중인 {@link Builder}
         */
        @NonNull
        public Builder secretKey(@NonNull String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        /**
         * {@link OcrConfiguration} 생성
         *
         * @return 설정된 값으로 생성된 {@link OcrConfiguration} 인스턴스
         */
        @NonNull
        public OcrConfiguration build() {
            // This check repeats the one in the calling builders, because this builder is public
            // and can be used on its own. Null or empty fails here.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(secretKey, "Secret key cannot be null or empty.");

            return new OcrConfiguration(appKey, secretKey);
        }
    }
}
