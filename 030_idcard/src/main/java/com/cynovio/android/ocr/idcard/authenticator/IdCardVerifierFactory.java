package com.cynovio.android.ocr.idcard.authenticator;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.api.OcrApi;
import com.cynovio.android.ocr.api.OcrApiFactory;
import com.cynovio.android.ocr.api.SdkCheckKeyGenerator;
import com.cynovio.android.ocr.audit.OcrAuditLogger;

/**
 * {@link IdCardVerifier} 객체 생성을 위한 공통 구현을 제공한다.
 *
 * 생성되는 {@link IdCardVerifier} 객체는 내부적으로 {@link OcrApi}, {@link SdkCheckKeyGenerator},
 * {@link OcrAuditLogger}에 의존하며, 이 클래스에서 각 객체를 생성해서 전달한다.
 * 호출자는 {@link IdCardVerifier} 객체를 얻기 위해서는 그냥 이 클래스의 {@link #createVerifier()}를 실행하면 된다.
 *
 * @see IdCardVerifier
 */
public class IdCardVerifierFactory {

    /** 애플리케이션 컨텍스트 객체 */
    @NonNull
    private final Context context;
    /** 서버와의 통신을 위한 고유 식별자(Application Key) */
    @NonNull
    private final String appKey;
    /** 서버와의 통신을 위한 보안키(Secret Key) */
    @NonNull
    private final String secretKey;

    /**
     * 신분증 위변조 검사 작업을 위한 팩토리 객체 생성자.
     *
     * @param context 애플리케이션 컨텍스트 객체.
     * @param appKey  서버와의 통신을 위한 고유 식별자(Application Key).
     * @param secretKey 서버와의 통신을 위한 보안키(Secret Key).
     */
    public IdCardVerifierFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // The context is stored as given, unlike IdCardAuthenticators, which keeps only the
        // application context.
        this.context = context;
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * 신분증 위변조 검사 서비스를 위한 {@link IdCardVerifier} 객체를 생성한다.
     *
     * @param context 애플리케이션 컨텍스트 객체.
     * @param appKey 서버와의 통신을 위한 고유 식별자(Application Key).
     * @param secretKey 서버와의 통신을 위한 보안키(Secret Key).
     * @return {@link IdCardVerifier} 객체.
     */
    @NonNull
    public static IdCardVerifier createVerifier(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // All three dependencies are built from the same appKey and secretKey, and the audit
        // logger is tagged "id-card".
        OcrApi api = OcrApiFactory.create(context, appKey, secretKey);
        SdkCheckKeyGenerator checkKeyGenerator = new SdkCheckKeyGenerator(appKey, secretKey);
        OcrAuditLogger logger = new OcrAuditLogger(context, "id-card", appKey, secretKey);

        return createVerifier(api, checkKeyGenerator, logger);
    }

    /**
     * 신분증 위변조 검사 서비스를 위한 {@link IdCardVerifier} 객체를 생성한다.
     *
     * @param api {@link OcrApi} 객체.
     * @param checkKeyGenerator 검사키를 생성해주는 객체.
     * @param auditLogger {@link OcrAuditLogger} 객체.
     * @return {@link IdCardVerifier} 객체.
     */
    @NonNull
    public static IdCardVerifier createVerifier(@NonNull OcrApi api, @NonNull SdkCheckKeyGenerator checkKeyGenerator, @NonNull OcrAuditLogger auditLogger) {
        // Every overload of createVerifier ends here, so this is the only concrete verifier type
        // returned.
        return new IdCardDocumentAuthenticatorImpl(api, checkKeyGenerator, auditLogger);
    }

    /**
     * 이 Factory 객체가 가지는 정보를 기반으로 {@link IdCardVerifier} 객체를 생성한다.
     * @return 멤버변수에서의 값으로 만들어진 {@link IdCardVerifier} 객체.
     */
    @NonNull
    public IdCardVerifier createVerifier() {
        // Each call creates a new OcrApi, key generator and audit logger, so no two verifiers
        // share them.
        return createVerifier(context, appKey, secretKey);
    }
}
