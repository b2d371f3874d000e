package com.cynovio.android.ocr.idcard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrConfiguration;
import com.cynovio.android.ocr.OcrServiceFactory;

/**
 * {@link IdCardAuthenticator} 객체를 생성한다.
 *
 * 이 클래스에서는 {@link IdCardAuthenticator} 객체만 생성하며,
 * 만들기 위한 두가지 경로를 제공한다.
 * - {@link #createFromClient(com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory)}
 * - {@link #createFromKeys(Context, String, String)}.
 */
public class IdCardAuthenticatorFactory implements OcrServiceFactory<IdCardAuthenticator> {
    /**
     * {@link com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory} 에서 {@link IdCardAuthenticator} 객체를 생성한다.
     *
     * @param factory 내부 검증 객체를 생성하는 {@link com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory} 객체.
     * @return {@link IdCardAuthenticator} 객체.
     */
    @NonNull
    public IdCardAuthenticator createFromClient(@NonNull com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory factory) {
        // Every call asks the inner factory for a new authenticator and wraps it, so two results
        // never share one verifier.
        return new IdCardAuthenticatorImpl(factory.createAuthenticator());
    }

    /**
     * {@code appKey}와 {@code secretKey}를 통해서 {@link IdCardAuthenticator} 객체를 생성한다.
     *
     * @param context 애플리케이션 컨텍스트 객체.
     * @param appKey  서버와의 통신을 위한 고유 식별자(Application Key).
     * @param secretKey 서버와의 통신을 위한 보안키(Secret Key).
     * @return {@link IdCardAuthenticator} 객체.
     */
    @NonNull
    public IdCardAuthenticator createFromKeys(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // The keys are passed on without checks; empty keys are rejected only on the
        // IdCardAuthenticators.Builder path.
        com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory factory = new com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticatorFactory(context, appKey, secretKey);
        return createFromClient(factory);
    }

    /**
     * {@link OcrConfiguration}에서 key를 가져와서 {@link IdCardAuthenticator} 객체를 생성한다.
     *
     * {@link #createFromKeys(Context, String, String)}와 같다.
     *
     * @param context 애플리케이션 컨텍스트 객체.
     * @param configuration OCR 모듈 설정 정보.
     * @return {@link IdCardAuthenticator} 객체.
     */
    @NonNull
    @Override
    public IdCardAuthenticator create(@NonNull Context context, @NonNull OcrConfiguration configuration) {
        // The keys are read from the configuration on each call and then handled exactly as in
        // createFromKeys.
        return createFromKeys(context, configuration.getAppKey(), configuration.getSecretKey());
    }
}
