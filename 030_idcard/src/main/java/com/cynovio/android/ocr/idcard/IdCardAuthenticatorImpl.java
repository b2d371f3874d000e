package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.security.SecureString;

/**
 * 신분증 검증 작업을 담당한다.
 *
 * 모든 요청을 내부적으로 정의된 {@link com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticator} 에 그대로 넘기는 역할을 한다.
 */
class IdCardAuthenticatorImpl implements IdCardAuthenticator {

    /** 신분증 검증을 실제로 수행하는 객체 */
    @NonNull
    private final com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticator verifier;

    /**
     * 신분증 검증 작업 생성자.
     *
     * @param verifier 실제로 서버로 요청 보내는 작업을 수행한다.
     */
    IdCardAuthenticatorImpl(@NonNull com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticator verifier) {
        // The verifier is fixed at construction and is the only state, so one instance serves
        // every card type and request.
        this.verifier = verifier;
    }

    /**
     * {@inheritDoc}
     *
     * @param idCardData {@inheritDoc}.
     * @return {@inheritDoc}.
     * @throws OcrException 서버 요청을 실행하던 중 발생했던 예외를 래핑하여 반환한다.
     */
    @WorkerThread
    @Override
    public boolean authenticate(@NonNull IdCardData idCardData) throws OcrException {
        // Blocks until the verifier returns, hence the worker-thread rule; exceptions from the
        // verifier reach the caller unchanged.
        return verifier.authenticate(idCardData);
    }

    /**
     * {@inheritDoc}
     *
     * @param idCardData {@inheritDoc}.
     * @param callback   {@inheritDoc}.
     */
    @Override
    public void authenticateAsync(@NonNull IdCardData idCardData, @NonNull IdCardAuthenticityCallback callback) {
        // Returns as soon as the request is handed off; the thread that runs the callback is
        // decided by the verifier, not here.
        verifier.authenticateAsync(idCardData, callback);
    }

    /**
     * {@inheritDoc}
     * @param name            {@inheritDoc}.
     * @param residentNumber  {@inheritDoc}.
     * @param issueDate       {@inheritDoc}.
     * @param apiKey          {@inheritDoc}.
     * @throws OcrException 서버 요청을 실행하던 중 발생했던 예외를 래핑하여 반환한다.
     */
    @Override
    public boolean authenticateResidentTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber,
                                                             @NonNull SecureString issueDate, @NonNull String apiKey) throws OcrException {
        // Nothing is normalized or checked here; the SecureString values and the apiKey reach the
        // verifier exactly as given.
        return verifier.authenticateResidentTypeWithApiKey(name, residentNumber, issueDate, apiKey);
    }

    /**
     * {@inheritDoc}
     * @param name            {@inheritDoc}.
     * @param residentNumber  {@inheritDoc}.
     * @param issueDate       {@inheritDoc}.
     * @param apiKey          {@inheritDoc}.
     * @param callback        {@inheritDoc}.
     */
    @Override
    public void authenticateResidentTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber,
                                                               @NonNull SecureString issueDate, @NonNull String apiKey, @NonNull IdCardAuthenticityCallback callback) {
        // Same delegation as the blocking variant; the callback is forwarded as is, without being
        // wrapped.
        verifier.authenticateResidentTypeWithApiKeyAsync(name, residentNumber, issueDate, apiKey, callback);
    }

    /**
     * {@inheritDoc}
     * @param name                  {@inheritDoc}.
     * @param residentNumber        {@inheritDoc}.
     * @param driverLicenseNumber   {@inheritDoc}.
     * @param serialNumber          {@inheritDoc}.
     * @param apiKey                {@inheritDoc}.
     * @throws OcrException 서버 요청을 실행하던 중 발생했던 예외를 래핑하여 반환한다.
     */
    @Override
    public boolean authenticateDriverTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber,
                                                           @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull String apiKey) throws OcrException {
        // Blocking call; the resident number and the other fields are forwarded as given, with no
        // trimming in this class.
        return verifier.authenticateDriverTypeWithApiKey(name, residentNumber, driverLicenseNumber, serialNumber, apiKey);
    }

    /**
     * {@inheritDoc}
     * @param name                  {@inheritDoc}.
     * @param residentNumber        {@inheritDoc}.
     * @param driverLicenseNumber   {@inheritDoc}.
     * @param serialNumber          {@inheritDoc}.
     * @param apiKey                {@inheritDoc}.
     * @param callback              {@inheritDoc}.
     */
    @Override
    public void authenticateDriverTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber,
                                                             @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull String apiKey, @NonNull IdCardAuthenticityCallback callback) {
        // Asynchronous variant of the driver check; it returns without waiting for the result.
        verifier.authenticateDriverTypeWithApiKeyAsync(name, residentNumber, driverLicenseNumber, serialNumber, apiKey, callback);
    }

}
