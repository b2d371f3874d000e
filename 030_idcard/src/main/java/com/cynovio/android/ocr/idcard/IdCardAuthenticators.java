package com.cynovio.android.ocr.idcard;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.utils.Preconditions;

/**
 * 신분증 관련 검증 객체를 생성하기 위한 정보를 제공한다.
 *
 * 임의의 신분증 검증 객체({@link IdCardAuthenticator}, {@link IdCardAuthenticityService}) 객체를 생성하기
 * 위한 검증 정보({@link #context}, {@link #appKey}, {@link #secretKey})를 제공한다.
 * 각 검증 객체 ({@link IdCardAuthenticator}, {@link IdCardAuthenticityService}) 객체는 생성하는 함수가
 * 준비되어 있어서, 검증 객체 사용 전 검증 객체를 생성하기 위한 이 객체 사용이 필요하다.
 * 사용법은 아래와 같다.
 *
 * (1) 바로 공통 검증 객체를 생성하기
 * ---
 * <pre>{@code
 * IdCardAuthenticator authenticator = IdCardAuthenticators.newBuilder(context)
 *    .setAppKey(BuildConfig.APP_KEY)
 *    .setSecretKey(BuildConfig.SECRET_KEY)
 *    .buildAuthenticator();
 * }</pre>
 *
 * 또는
 *
 * <pre>{@code
 * IdCardAuthenticator authenticator = IdCardAuthenticators.newBuilder(context)
 *    .setAppKey(BuildConfig.APP_KEY)
 *    .setSecretKey(BuildConfig.SECRET_KEY)
 *    .build()
 *    .createIdCardAuthenticator();
 * }</pre>
 * 같다.
 *
 * (2) Authenticators 객체 재사용하기
 * ---
 * <pre>{@code
 * IdCardAuthenticators authenticators = IdCardAuthenticators.newBuilder(context)
 *    .setAppKey(BuildConfig.APP_KEY)
 *    .setSecretKey(BuildConfig.SECRET_KEY)
 *    .build();
 *
 * IdCardAuthenticator authenticator = authenticators.createIdCardAuthenticator();
 * ...
 *
 * IdCardAuthenticityService authenticityService = authenticators.createIdCardAuthenticityService();
 * ...
 * }</pre>
 *
 * ---
 * <b>예제</b>
 * <pre>
 * IdCardAuthenticator authenticator = IdCardAuthenticators.newBuilder(context)
 *     .setAppKey(BuildConfig.APP_KEY)
 *     .setSecretKey(BuildConfig.SECRET_KEY)
 *     .buildAuthenticator();
 * try {
 *     boolean verified = authenticator.authenticate(idCardData);
 * } catch (OcrException e) {
 *     // error
 * }
 * </pre>
 */
public class IdCardAuthenticators {
    /** 애플리케이션 컨텍스트 객체 */
    @NonNull
    private final Context context;
    /** 서버와의 통신을 위한 고유 식별자(Application Key) */
    @NonNull
    private final String appKey;
    /** 서버와의 통신을 위한 고유 식별자(Secret Key) */
    @NonNull
    private final String secretKey;

    /**
     * 신분증 관련 검증 서비스 팩토리 생성자
     *
     * @param context 애플리케이션 컨텍스트 객체.
     * @param appKey  서버와의 통신을 위한 고유 식별자(Application Key).
     * @param secretKey 서버와의 통신을 위한 고유 식별자(Secret Key).
     */
    IdCardAuthenticators(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // Only the application context is kept, so an Activity passed to the builder is not held
        // for the life of this object or of the services created from it.
        this.context = context.getApplicationContext();
        // The keys arrive here already checked as non-null and non-empty by Builder.build(); this
        // package-private constructor does not check them again.
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * 공통되는 속성을 빌더를 통해서 생성하기 위한 빌더를 생성한다.
     *
     * Authenticators 객체에서 공통으로 설정이 필요한 설정 값을 이 빌더를 통해서 설정한다.
     * @param context 애플리케이션 컨텍스트 객체.
     * @return {@link IdCardAuthenticators}에 포함된 정보들을 빌더를 통해서 변경 / 생성 시 사용.
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        // The builder starts with both keys unset, and build() fails until setAppKey and
        // setSecretKey have both been given non-empty values.
        return new Builder(context);
    }

    /**
     * 애플리케이션 컨텍스트 객체를 반환한다.
     *  @return 생성자에서 인자로 전달했던 {@code context}의 애플리케이션 컨텍스트.
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * 서버와의 통신을 위한 고유 식별자(Application Key)를 반환한다.
     * @return 생성자에서 인자로 전달했던 {@code appKey} 값.
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * 서버와의 통신을 위한 고유 식별자(Secret Key)를 반환한다.
     * @return 생성자에서 인자로 전달했던 {@code secretKey} 값.
     */
    @NonNull
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * 기본값을 사용하도록 {@link IdCardAuthenticator} 객체를 생성한다.
     * @return {@link #context}, {@link #appKey}, {@link #secretKey} 값으로 생성한 {@link IdCardAuthenticator} 객체.
     */
    @NonNull
    public IdCardAuthenticator createIdCardAuthenticator() {
        IdCardAuthenticatorFactory authenticator;
        // A new factory and a new authenticator are created on every call and nothing is cached,
        // so a caller that wants one shared instance must keep the result.
        return (authenticator = new IdCardAuthenticatorFactory()).createFromKeys(context, appKey, secretKey);
    }

    /**
     * 기본값을 사용하도록 {@link IdCardAuthenticityService} 객체를 생성한다.
     * @return {@link #context}, {@link #appKey}, {@link #secretKey} 값으로 생성한 {@link IdCardAuthenticityService} 객체.
     */
    @NonNull
    public IdCardAuthenticityService createIdCardAuthenticityService() {
        IdCardAuthenticityServiceFactory idCardAuthenticityServiceFactory;
        // As with createIdCardAuthenticator, each call yields a new, independent service built
        // from the same three values.
        return (idCardAuthenticityServiceFactory = new IdCardAuthenticityServiceFactory()).createFromKeys(context, appKey, secretKey);
    }

    /**
     * 검증 서비스 생성에 필요한 기본값을 담기 위한 빌더
     */
    public static final class Builder {

        /** 애플리케이션 컨텍스트 객체 */
        @NonNull
        private final Context context;

        /** 서버와의 통신을 위한 고유 식별자(Application Key) */
        @Nullable
        private String appKey;

        /** 서버와의 통신을 위한 고유 식별자(Secret Key) */
        @Nullable
        private String secretKey;

        private Builder(@NonNull Context context) {
            // The context is kept as given here and is reduced to the application context only
            // when build() constructs IdCardAuthenticators.
            this.context = context;
        }

        /**
         * 서버와의 통신을 위한 고유 식별자(Application Key)를 설정한다.
         *
         * @param appKey 서버와의 통신을 위한 고유 식별자(Application Key).
         * @return 체이닝을 위해 {@link IdCardAuthenticators.Builder} 자체를 반환한다.
         */
        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            // A later call replaces the earlier value; null or empty input is accepted here and
            // rejected only by build().
            this.appKey = appKey;
            return this;
        }

        /**
         * 서버와의 통신을 위한 고유 식별자(Secret Key)를 설정한다.
         *
         * @param secretKey 서버와의 통신을 위한 고유 식별자(Secret Key).
         * @return 체이닝을 위해 {@link IdCardAuthenticators.Builder} 자체를 반환한다.
         */
        @NonNull
        public Builder setSecretKey(@NonNull String secretKey) {
            // Same rule as setAppKey: the last value set wins, and validation waits for build().
            this.secretKey = secretKey;
            return this;
        }

        /**
         * 검증 서비스에 필요한 정보를 포함하는 {@link IdCardAuthenticators} 객체를 생성한다.
         * @return {@link IdCardAuthenticators} 객체.
         */
        @NonNull
        public IdCardAuthenticators build() {
            // Both keys are checked before construction, so a missing key fails here with this
            // message rather than later at request time.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(secretKey, "Secret key cannot be null or empty.");
            return new IdCardAuthenticators(context, appKey, secretKey);
        }

        /**
         * 현재 Builder가 가진 값들을 통해서 {@link IdCardAuthenticator} 객체를 생성한다.
         * @return 현재 Builder가 가진 값을 통해서 생성한 {@link IdCardAuthenticator} 객체.
         */
        @NonNull
        public IdCardAuthenticator buildAuthenticator() {
            // Builds a fresh IdCardAuthenticators each time; the intermediate object is not kept
            // by the builder.
            return build().createIdCardAuthenticator();
        }

        /**
         * 현재 Builder가 가진 값들을 통해서 {@link IdCardAuthenticityService} 객체를 생성한다.
         * @return 현재 Builder가 가진 값을 통해서 생성한 {@link IdCardAuthenticityService} 객체.
         */
        @NonNull
        public IdCardAuthenticityService buildAuthenticityService() {
            // Same as buildAuthenticator, ending in the authenticity service instead.
            return build().createIdCardAuthenticityService();
        }
    }
}
