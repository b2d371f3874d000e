package com.cynovio.android.ocr;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionService;
import com.cynovio.android.ocr.creditcard.CreditCardRecognizer;
import com.cynovio.android.ocr.idcard.IdCardAuthenticator;
import com.cynovio.android.ocr.idcard.IdCardAuthenticityService;
import com.cynovio.android.ocr.idcard.IdCardRecognitionService;
import com.cynovio.android.ocr.idcard.IdCardRecognizer;
import com.cynovio.android.ocr.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * OCR SDK 초기화 및 서비스 객체 생성 기능을 제공합니다.
 * <p>
 * OCR UI 및 인식 결과 전달 로직을 직접 구성하는 경우에 사용합니다.
 *
 * <h2>사용방법</h2>
 *
 * <p>1. OCR SDK 초기화</p>
 * 신용카드 인식 기능을 제공하는 {@link CreditCardRecognitionService}와 신분증 인식 기능을 제공하는 {@link IdCardRecognitionService},
 * 신분증 위변조 검증 기능을 제공하는 {@link IdCardAuthenticityService}를 사용하기 위해 OCR SDK를 초기화 합니다.
 * <pre>
 * CynoVioOcrServices services = CynoVioOcrServices.newBuilder(context)
 *               .appKey("발급받은 AppKey")
 *               .secretKey("발급받은 SecretKey")
 *               .build();
 * </pre>
 *
 * <p>2.
 * {@link CynoVioOcrServices.Builder#createCreditCardRecognitionService()}, {@link CynoVioOcrServices.Builder#createIdCardRecognitionService()},
 * {@link CynoVioOcrServices.Builder#createIdCardAuthenticityService()}를 사용하여 각 서비스 객체를 생성합니다.</p>
 *
 * <h3>신용카드 인식</h3>
 * 신용카드 인식 서비스를 제공하는 {@link CreditCardRecognitionService}를 생성합니다.
 * <pre>
 *   CreditCardRecognitionService service = services.createCreditCardRecognitionService();
 *   // 신용카드 인식 서비스를 사용합니다
 * </pre>
 *
 * <h3>신분증 인식</h3>
 * 신분증 인식 서비스를 제공하는 {@link IdCardRecognitionService}를 생성합니다.
 * <pre>
 *   IdCardRecognitionService service = services.createIdCardRecognitionService();
 *   // 신분증 인식 서비스를 사용합니다
 * </pre>
 *
 * <h3>신분증 위변조 검증</h3>
 * 신분증 위변조 검증 서비스를 제공하는 {@link IdCardAuthenticityService}를 생성합니다.
 * <pre>
 *   IdCardAuthenticityService service = services.createIdCardAuthenticityService();
 *   // 신분증 위변조 검증 서비스를 사용합니다
 * </pre>
 *
 * @see CynoVioOcr 서비스의 기본 UI를 사용하는 경우 OCR SDK를 초기화합니다.
 * @see CreditCardRecognitionService 신용카드 인식 기능을 제공합니다
 * @see IdCardRecognitionService 신분증 인식 기능을 제공합니다
 * @see IdCardAuthenticityService 신분증 위변조 검증 기능을 제공합니다
 */
public class CynoVioOcrServices {
    /**
     * This holds the application context of whatever context was passed in, never an Activity
     * itself.
     */
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String secretKey;
    /**
     * This is the process-wide store unless a test supplies one. A factory for each service class
     * must be put there before create() asks for it.
     */
    @NonNull
    private final OcrServiceFactoryStore serviceFactoryStore;

    CynoVioOcrServices(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        this(context, appKey, secretKey, OcrServiceFactoryStoreProvider.get());
    }

    @VisibleForTesting
    CynoVioOcrServices(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey, @NonNull OcrServiceFactoryStore serviceFactoryStore) {
        // Keeping only the application context stops a passed-in Activity from living as long as
        // this object.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.serviceFactoryStore = serviceFactoryStore;
    }

    /**
     * {@link CynoVioOcrServices} 빌더 생성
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
        return context;
    }

    /**
     * 현재 설정된 App Key 값을 반환합니다.
     *
     * @return 현재 설정된 App Key
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * 현재 설정된 Secret Key 값을 반환합니다.
     *
     * @return 현재 설정된 Secret Key
     */
    @NonNull
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * {@link OcrService} 인스턴스를 생성합니다.
     *
     * @param serviceClass 생성할 {@link OcrService} 클래스
     * @param <T>          {@link OcrService} 클래스의 서브 타입
     * @return 생성된 {@link OcrService} 인스턴스
     * @see CynoVioOcrServices#createCreditCardRecognitionService()
     * @see CynoVioOcrServices#createIdCardRecognitionService()
     * @see CynoVioOcrServices#createIdCardAuthenticityService()
     */
    @MainThread
    @NonNull
    public <T extends OcrService> T create(@NonNull Class<T> serviceClass) {
        // The thread is checked first because the store is only accessed from the main thread. The
        // default store uses an unsynchronized HashMap.
        Preconditions.checkMainThread("CynoVioOcrServices#create() method should be called from the main thread");

        OcrServiceFactory<T> factory;
        // A null result means no factory was registered for this exact class. For local or
        // anonymous classes the default store throws IllegalArgumentException instead.
        if ((factory = serviceFactoryStore.get(serviceClass)) != null) {
            // Usage is reported only after a factory is found, and before the service is created.
            // A failed lookup reports nothing, but a factory that throws is still counted.
            reportServiceUsage(serviceClass);
            // Every call builds a new OcrConfiguration and asks the factory for a new instance.
            // Keys are checked again there.
            return factory.create(context, OcrConfiguration.newBuilder().appKey(appKey).secretKey(secretKey).build());
        }

        throw new IllegalStateException("Cannot create an instance of " + serviceClass);
    }

    /**
     * 신용카드 인식 서비스를 제공하는 {@link CreditCardRecognitionService}를 생성합니다.
     *
     * @return {@link CreditCardRecognitionService} 인스턴스
     * @see CynoVioOcrServices#createCreditCardRecognitionService()
     */
    @NonNull
    public CreditCardRecognitionService createCreditCardRecognitionService() {
        return create(CreditCardRecognitionService.class);
    }

    /**
     * 신분증 인식 서비스를 제공하는 {@link IdCardRecognitionService}를 생성합니다.
     *
     * @return {@link IdCardRecognitionService} 인스턴스
     * @see CynoVioOcrServices#createIdCardRecognitionService()
     */
    @NonNull
    public IdCardRecognitionService createIdCardRecognitionService() {
        return create(IdCardRecognitionService.class);
    }

    /**
     * 신분증 위변조 검증 서비스를 제공하는 {@link IdCardAuthenticityService}를 생성합니다.
     *
     * @return {@link IdCardAuthenticityService} 인스턴스
     * @see CynoVioOcrServices#createIdCardAuthenticityService()
     */
    @NonNull
    public IdCardAuthenticityService createIdCardAuthenticityService() {
        return create(IdCardAuthenticityService.class);
    }

    // 생성되는 서비스 종류와 UI/위변조 검증 유형을 보고합니다.
    private <T extends OcrService> void reportServiceUsage(@NonNull Class<T> serviceClass) {
        // Classes are matched with ==, so subclasses or other OcrService types fall through to the
        // early return and are not reported.
        String service;
        String ui = null;
        String authenticity = null;

        // Each recognizer and its recognition service share one service name and differ only in
        // the ui value. The authenticity types carry no ui value.
        if (serviceClass == CreditCardRecognizer.class) {
            service = "ocr-credit-card";
            ui = "default-ui";
        } else if (serviceClass == CreditCardRecognitionService.class) {
            service = "ocr-credit-card";
            ui = "custom-ui";
        } else if (serviceClass == IdCardRecognizer.class) {
            service = "ocr-id-card";
            ui = "default-ui";
        } else if (serviceClass == IdCardRecognitionService.class) {
            service = "ocr-id-card";
            ui = "custom-ui";
        } else if (serviceClass == IdCardAuthenticator.class) {
            service = "ocr-id-card";
            authenticity = "default-authenticity";
        } else if (serviceClass == IdCardAuthenticityService.class) {
            service = "ocr-id-card";
            authenticity = "custom-authenticity";
        } else {
            // Unknown service types are skipped silently. Creation still continues in create().
            return;
        }

        // Each branch sets either ui or authenticity, so args holds exactly one entry. For
        // example, IdCardAuthenticator gives "ocr-id-card" with
        // {authenticity=default-authenticity}.
        Map<String, Object> args = new HashMap<>();
        if (ui != null) {
            args.put("ui", ui);
        }
        if (authenticity != null) {
            args.put("authenticity", authenticity);
        }

        SdkUsageAudit.logUsageWithExtras(context, service, args);
    }

    /**
     * {@link CynoVioOcrServices}의 빌더 클래스
     */
    public final static class Builder {
        @NonNull
        private final Context context;

        @Nullable
        private String appKey;
        @Nullable
        private String secretKey;

        /**
         * The context is not converted here. The CynoVioOcrServices constructor takes its
         * application context.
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
         * {@link CynoVioOcrServices} 인스턴스 생성
         *
         * @return 설정된 값으로 생성된 {@link CynoVioOcrServices} 인스턴스
         */
        @NonNull
        public CynoVioOcrServices build() {
            // The same checks as CynoVioOcr.Builder, so an empty key fails here before any
            // service is requested.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(secretKey, "Secret key cannot be null or empty.");

            return new CynoVioOcrServices(context, appKey, secretKey);
        }

        /**
         * {@link OcrService} 인스턴스를 생성합니다.
         *
         * @param serviceClass 생성할 {@link OcrService} 클래스
         * @param <T>          {@link OcrService} 클래스의 서브 타입
         * @return 생성된 {@link OcrService} 인스턴스
         * @see CynoVioOcrServices#create(Class)
         */
        @NonNull
        public <T extends OcrService> T create(@NonNull Class<T> serviceClass) {
            // Each call builds a separate CynoVioOcrServices, and each one uses the same shared
            // factory store.
            return build().create(serviceClass);
        }

        /**
         * 신용카드 인식 서비스를 제공하는 {@link CreditCardRecognitionService}를 생성합니다.
         *
         * @return {@link CreditCardRecognitionService} 인스턴스
         * @see CynoVioOcrServices#createCreditCardRecognitionService()
         */
        @NonNull
        public CreditCardRecognitionService createCreditCardRecognitionService() {
            return create(CreditCardRecognitionService.class);
        }

        /**
         * 신분증 인식 서비스를 제공하는 {@link IdCardRecognitionService}를 생성합니다.
         *
         * @return {@link IdCardRecognitionService} 인스턴스
         * @see CynoVioOcrServices#createIdCardRecognitionService()
         */
        @NonNull
        public IdCardRecognitionService createIdCardRecognitionService() {
            return create(IdCardRecognitionService.class);
        }

        /**
         * 신분증 위변조 검증 서비스를 제공하는 {@link IdCardAuthenticityService}를 생성합니다.
         *
         * @return {@link IdCardAuthenticityService} 인스턴스
         * @see CynoVioOcrServices#createIdCardAuthenticityService()
         */
        @NonNull
        public IdCardAuthenticityService createIdCardAuthenticityService() {
            return create(IdCardAuthenticityService.class);
        }
    }
}
