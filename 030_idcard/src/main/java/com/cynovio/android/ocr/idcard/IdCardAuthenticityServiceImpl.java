package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.security.SecureString;

/**
 * 신분증 검증 작업을 담당한다.
 *
 * 모든 요청을 내부적으로 정의된 {@link com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticator} 에 그대로 넘기는 역할을 한다.
 */
class IdCardAuthenticityServiceImpl implements IdCardAuthenticityService {

    /** 신분증 검증을 실제로 수행하는 객체 */
    @NonNull
    private final com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticator verifier;

    /**
     * 신분증 검증 작업 생성자.
     *
     * @param verifier 실제로 서버로 요청 보내는 작업을 수행한다.
     */
    IdCardAuthenticityServiceImpl(@NonNull com.cynovio.android.ocr.idcard.authenticator.IdCardAuthenticator verifier) {
        // The verifier is fixed at construction; this class holds no other state and adds no
        // behaviour of its own.
        this.verifier = verifier;
    }

    /**
     * {@inheritDoc}
     *
     * @param idCardData {@inheritDoc}.
     * @return {@inheritDoc}.
     * @throws OcrException 서버 요청을 실행하던 중 발생했던 예외를 래핑하여 반환한다.
     */
    @Override
    public boolean authenticate(@NonNull IdCardRecognitionData idCardData) throws OcrException {
        // Because the parameter is declared as IdCardRecognitionData, this resolves to the
        // verifier's recognition-data overload.
        return verifier.authenticate(idCardData);
    }

    /**
     * {@inheritDoc}
     *
     * @param idCardData {@inheritDoc}.
     * @param callback   {@inheritDoc}.
     */
    @Override
    public void authenticateAsync(@NonNull IdCardRecognitionData idCardData, @NonNull IdCardAuthenticityCallback callback) {
        // Returns without waiting; the callback is handed to the verifier unchanged, and that
        // object decides when and where it runs.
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
        // The fields and the apiKey are forwarded as given; this class does no formatting or
        // validation of its own.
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
        // Non-blocking counterpart of the resident check, with the callback passed through
        // unwrapped.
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
        // Blocking call; any OcrException thrown by the verifier propagates to the caller
        // unchanged.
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
        // Non-blocking counterpart of the driver check; this method returns before the result is
        // known.
        verifier.authenticateDriverTypeWithApiKeyAsync(name, residentNumber, driverLicenseNumber, serialNumber, apiKey, callback);
    }

}
