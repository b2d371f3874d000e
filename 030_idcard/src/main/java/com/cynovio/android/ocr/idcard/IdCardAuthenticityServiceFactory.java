package com.cynovio.android.ocr.idcard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrConfiguration;
import com.cynovio.android.ocr.OcrServiceFactory;

/**
 * {@link IdCardAuthenticityService} 객체를 생성한다.
 *
 * 이 클래스에서는 {@link IdCardAuthenticityService} 객체만 생성하며,
 * 만들기 위한 두가지 경로를 제공한다.
 * - {@link #createFromClient(com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory)}
 * - {@link #createFromKeys(Context, String, String)}.
 */
public class IdCardAuthenticityServiceFactory implements OcrServiceFactory<IdCardAuthenticityService> {

    /**
     * {@link com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory} 에서 {@link IdCardAuthenticityService} 객체를 생성한다.
     *
     * @param factory 내부 검증 객체를 생성하는 {@link com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory} 객체.
     * @return {@link IdCardAuthenticityService} 객체.
     */
    @NonNull
    public IdCardAuthenticityService createFromClient(@NonNull com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory factory) {
        // Wraps the same inner authenticator type as IdCardAuthenticatorFactory; only the public
        // interface of the result differs.
        return new IdCardAuthenticityServiceImpl(factory.createAuthenticator());
    }

    /**
     * {@code appKey}와 {@code secretKey}를 통해서 {@link IdCardAuthenticityService} 객체를 생성한다.
     *
     * @param context 애플리케이션 컨텍스트 객체.
     * @param appKey  서버와의 통신을 위한 고유 식별자(Application Key).
     * @param secretKey 서버와의 통신을 위한 보안키(Secret Key).
     * @return {@link IdCardAuthenticityService} 객체.
     */
    @NonNull
    public IdCardAuthenticityService createFromKeys(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory factory =
                new com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory(context, appKey, secretKey);
        // A new inner factory is created per call, and the keys are passed on without any
        // emptiness check.
        return createFromClient(factory);
    }


    /**
     * {@link OcrConfiguration}에서 key를 가져와서 {@link IdCardAuthenticityService} 객체를 생성한다.
     *
     * {@link #createFromKeys(Context, String, String)}와 같다.
     *
     * @param context 애플리케이션 컨텍스트 객체.
     * @param configuration OCR 모듈 설정 정보.
     * @return {@link IdCardAuthenticityService} 객체.
     */
    @NonNull
    @Override
    public IdCardAuthenticityService create(@NonNull Context context, @NonNull OcrConfiguration configuration) {
        // The keys are read from the configuration on each call and then handled exactly as in
        // createFromKeys.
        return createFromKeys(context, configuration.getAppKey(), configuration.getSecretKey());
    }
}
