package com.cynovio.android.ocr.idcard.authenticator;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.idcard.IdCardAuthenticityCallback;
import com.cynovio.android.ocr.idcard.IdCardData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.security.SecureString;

/**
 * 신분증에 대해 진위여부를 판별합니다. 동기식으로 작동하는 {@link #authenticate(IdCardData)}를 사용할 때는 WorkerThread해서 호출해야 합니다.
 * 비동기 방식을 사용하려면 {@link #authenticateAsync(IdCardData, IdCardAuthenticityCallback)}를 사용합니다.
 */
public interface IdCardAuthenticator {

    /**
     * {@link IdCardData}를 이용해 진위확인 API를 동기로 호출합니다.
     *
     * @param idCardData 인식된 신분증 정보
     * @return true이면 신분증 진위확인을 통과, false이면 진위확인 실패
     * @throws OcrException OCR API 과정이나 암/복호 과정에서 문제가 발생한 경우
     */
    @WorkerThread
    boolean authenticate(@NonNull IdCardData idCardData) throws OcrException;

    /**
     * {@link IdCardData}를 이용해 진위확인 API를 비동기로 호출합니다.
     *
     * @param idCardData 인식된 신분증 정보
     * @param callback   IdCardAuthenticityCallback을 구현한 callback
     */
    void authenticateAsync(@NonNull IdCardData idCardData, @NonNull IdCardAuthenticityCallback callback);

    /**
     * {@link IdCardRecognitionData}를 이용해 진위확인 API를 동기로 호출합니다.
     *
     * @param idCardData 인식된 신분증 정보
     * @return true이면 신분증 진위확인을 통과, false이면 진위확인 실패
     * @throws OcrException OCR API 과정이나 암/복호 과정에서 문제가 발생한 경우
     */
    @WorkerThread
    boolean authenticate(@NonNull IdCardRecognitionData idCardData) throws OcrException;

    /**
     * {@link IdCardRecognitionData}를 이용해 진위확인 API를 비동기로 호출합니다.
     *
     * @param idCardData 인식된 신분증 정보
     * @param callback   IdCardAuthenticityCallback을 구현한 callback
     */
    void authenticateAsync(@NonNull IdCardRecognitionData idCardData, @NonNull IdCardAuthenticityCallback callback);

    /**
     * 주민등록증에 대해 진위확인 API를 동기로 호출합니다.
     *
     * @param name           이름
     * @param residentNumber 주민번호
     * @param issueDate      발행일자
     * @param apiKey         apiKey
     * @return true이면 신분증 진위확인을 통과, false이면 진위확인 실패
     * @throws OcrException OCR API 과정이나 암/복호 과정에서 문제가 발생한 경우
     */
    @WorkerThread
    boolean authenticateResidentTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey) throws OcrException;

    /**
     * 주민등록증에 대해 진위확인 API를 비동기로 호출합니다.
     *
     * @param name           이름
     * @param residentNumber 주민번호
     * @param issueDate      발행일자
     * @param apiKey         apiKey
     * @param callback       IdCardAuthenticityCallback을 구현한 callback
     */
    void authenticateResidentTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey, @NonNull IdCardAuthenticityCallback callback);

    /**
     * 운전면허증에 대해 진위확인 API를 동기로 호출합니다.
     *
     * @param name                  이름
     * @param residentNumber        주민번호
     * @param driverLicenseNumber   면허번호
     * @param serialNumber          암호일련번호
     * @param apiKey                apiKey
     * @return true이면 신분증 진위확인을 통과, false이면 진위확인 실패
     * @throws OcrException OCR API 과정이나 암/복호 과정에서 문제가 발생한 경우
     */
    @WorkerThread
    boolean authenticateDriverTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull String apiKey) throws OcrException;

    /**
     * 운전면허증에 대해 진위확인 API를 비동기로 호출합니다.
     *
     * @param name                  이름
     * @param residentNumber        주민번호
     * @param driverLicenseNumber   면허번호
     * @param serialNumber          암호일련번호
     * @param apiKey                apiKey
     * @param callback              IdCardAuthenticityCallback을 구현한 callback
     */
    void authenticateDriverTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull String apiKey, @NonNull IdCardAuthenticityCallback callback);
}
