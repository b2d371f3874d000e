package com.cynovio.android.ocr;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.creditcard.CreditCardRecognitionCallback;
import com.cynovio.android.ocr.creditcard.CreditCardRecognizer;
import com.cynovio.android.ocr.idcard.IdCardAuthenticator;
import com.cynovio.android.ocr.idcard.IdCardRecognitionCallback;
import com.cynovio.android.ocr.idcard.IdCardRecognizer;
import com.cynovio.android.ocr.utils.Preconditions;

/**
 * OCR SDK 초기화, OCR 서비스 객체 생성 및 실행 기능을 제공합니다.
 * <p>
 * 기본 UI를 제공하는 서비스를 생성합니다.
 *
 * <h2>사용방법</h2>
 *
 * <p>1. OCR SDK 초기화</p>
 * <pre>
 * CynoVioOcr ocr = CynoVioOcr.newBuilder(context)
 *               .appKey("발급받은 AppKey")
 *               .secretKey("발급받은 SecretKey")
 *               .build();
 * </pre>
 *
 * <p>2.
 * {@link CynoVioOcr#createCreditCardRecognizer()}, {@link CynoVioOcr#createIdCardRecognizer()},
 * {@link CynoVioOcr#createIdCardAuthenticator()}를 사용하여 각 서비스 객체를 생성합니다.</p>
 *
 * <p>{@link CynoVioOcr.Builder#launchCreditCardRecognizer(Activity, CreditCardRecognitionCallback)},
 * {@link CynoVioOcr.Builder#launchIdCardRecognizer(Activity, IdCardRecognitionCallback)}로 기본 UI를 바로 실행할 수 있습니다.</p>
 *
 * @see CynoVioOcrServices 개별 서비스별 OCR SDK를 초기화합니다.
 * @see CreditCardRecognizer 신용카드 인식의 기본 UI 실행 기능을 제공합니다
 * @see IdCardRecognizer 신분증 인식의 기본 UI 실행 기능을 제공합니다
 * @see IdCardAuthenticator 신분증 위변조 검증의 기본 UI 기능을 제공합니다
 */
public class CynoVioOcr {
    /**
     * Every getter and create method delegates to this object, so this class keeps no context or
     * key of its own.
     */
    @NonNull
    private final CynoVioOcrServices services;

    /**
     * Package-private so tests can pass in a prepared services object. Apps go through
     * newBuilder().build() instead.
     */
    @VisibleForTesting
    CynoVioOcr(@NonNull CynoVioOcrServices services) {
        this.services = services;
    }

    /**
     * {@link CynoVioOcr} 빌더 생성
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * 애플리케이션 컨텍스트를 반환합니다.
     *
     * @return 애플리케이션 컨텍스트
     */
    @NonNull
    public Context getContext() {
        return services.getContext();
    }

    /**
     * 현재 설정된 App Key 값을 반환합니다.
     *
     * @return 현재 설정된 App Key
     */
    @NonNull
    public String getAppKey() {
        return services.getAppKey();
    }

    /**
     * 현재 설정된 Secret Key 값을 반환합니다.
     *
     * @return 현재 설정된 Secret Key
     */
    @NonNull
    public String getSecretKey() {
        return services.getSecretKey();
    }

    /**
     * 신용카드 인식 서비스를 제공하는 {@link CreditCardRecognizer}를 생성하고 반환합니다.
     *
     * @return {@link CreditCardRecognizer} 객체
     *
     * @see CreditCardRecognizer
     */
    @NonNull
    public CreditCardRecognizer createCreditCardRecognizer() {
        // create() must run on the main thread. It throws IllegalStateException when no factory
        // has been registered for this class.
        return services.create(CreditCardRecognizer.class);
    }

    /**
     * 신분증 인식 서비스를 제공하는 {@link IdCardRecognizer}를 생성하고 반환합니다.
     *
     * @return {@link IdCardRecognizer} 객체
     *
     * @see IdCardRecognizer
     */
    @NonNull
    public IdCardRecognizer createIdCardRecognizer() {
        return services.create(IdCardRecognizer.class);
    }

    /**
     * 신분증 인증 서비스를 제공하는 {@link IdCardAuthenticator}를 생성하고 반환합니다.
     *
     * @return {@link IdCardAuthenticator} 객체
     *
     * @see IdCardAuthenticator
     */
    @NonNull
    public IdCardAuthenticator createIdCardAuthenticator() {
        return services.create(IdCardAuthenticator.class);
    }

    /**
     * {@link CynoVioOcr}의 빌더 클래스
     */
    public final static class Builder {
        @NonNull
        private final Context context;

        @Nullable
        private String appKey;
        @Nullable
        private String secretKey;

        /**
         * The context is stored as given here. CynoVioOcrServices keeps only its application
         * context, so an Activity passed in is not retained past build().
         */
        private Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * App Key 설정
         *
         * @param appKey 발급받은 App Key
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
         * @param secretKey 발급받은 Secret Key
         * @return 현재 설정 중인 {@link Builder}
         */
        @NonNull
        public Builder secretKey(@NonNull String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        /**
         * {@link CynoVioOcr} 생성
         *
         * @return 설정된 값으로 생성된 {@link CynoVioOcr} 객체
         */
        @NonNull
        public CynoVioOcr build() {
            // Keys are checked here rather than in the setters, so the setters may be called in
            // any order. A missing or empty key fails at build time.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(secretKey, "Secret key cannot be null or empty.");

            return new CynoVioOcr(new CynoVioOcrServices(context, appKey, secretKey));
        }

        /**
         * 신용카드 인식 서비스를 제공하는 {@link CreditCardRecognizer}를 생성하고 반환합니다.
         *
         * @return {@link CreditCardRecognizer} 객체
         *
         * @see CreditCardRecognizer
         */
        @NonNull
        public CreditCardRecognizer createCreditCardRecognizer() {
            // Each call builds a new CynoVioOcr from the current keys, so both keys must already
            // be set. The builder can be reused after changing a key.
            return build().createCreditCardRecognizer();
        }

        /**
         * 신분증 인식 서비스를 제공하는 {@link IdCardRecognizer}를 생성하고 반환합니다.
         *
         * @return {@link IdCardRecognizer} 객체
         *
         * @see IdCardRecognizer
         */
        @NonNull
        public IdCardRecognizer createIdCardRecognizer() {
            return build().createIdCardRecognizer();
        }

        /**
         * 신분증 인증 서비스를 제공하는 {@link IdCardAuthenticator}를 생성하고 반환합니다.
         *
         * @return {@link IdCardAuthenticator} 객체
         *
         * @see IdCardAuthenticator
         */
        @NonNull
        public IdCardAuthenticator createIdCardAuthenticator() {
            return build().createIdCardAuthenticator();
        }

        /**
         * 신용카드 인식의 기본 UI 실행 기능을 제공합니다.
         *
         * @param activity Activity context
         * @param callback 신용카드 인식 결과를 받을 {@link CreditCardRecognitionCallback} 객체
         */
        public void launchCreditCardRecognizer(@NonNull Activity activity, @NonNull CreditCardRecognitionCallback callback) {
            // This builds, creates and launches in one step, so the main-thread requirement of
            // create() applies here too.
            createCreditCardRecognizer().launch(activity, callback);
        }

        /**
         * 신분증 인식의 기본 UI 실행 기능을 제공합니다.
         *
         * @param activity Activity context
         * @param callback 신분증 인식 결과를 받을 {@link IdCardRecognitionCallback} 객체
         */
        public void launchIdCardRecognizer(@NonNull Activity activity, @NonNull IdCardRecognitionCallback callback) {
            createIdCardRecognizer().launch(activity, callback);
        }
    }
}
