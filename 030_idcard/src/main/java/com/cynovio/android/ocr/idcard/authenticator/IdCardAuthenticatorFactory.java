/*
 * Builds authenticators: the constructor creates one IdCardVerifierFactory from the context and
 * keys, and each createAuthenticator call takes a new verifier from it and wraps it in
 * AsyncIdCardAuthenticator, which brings its own worker thread.
 */
package com.cynovio.android.ocr.idcard.authenticator;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * {@link IdCardAuthenticator}의 구현을 생성합니다.
 */
public class IdCardAuthenticatorFactory {

    private final IdCardVerifierFactory provider;

    public IdCardAuthenticatorFactory(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        provider = new IdCardVerifierFactory(context, appKey, secretKey);
    }

    /**
     * {@link IdCardAuthenticator} 인스턴스를 생성합니다.
     *
     * @return 비동기로 작동하는 {@link IdCardAuthenticator}
     */
    @NonNull
    public IdCardAuthenticator createAuthenticator() {
        return new AsyncIdCardAuthenticator(provider.createVerifier());
    }
}
