package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrService;
import com.cynovio.android.ocr.security.SecureString;

/**
 * 신분증 정보 검증을 수행하는 OCR 서비스 클래스
 */
public interface IdCardAuthenticityService extends OcrService {

    /**
     * 신분증 위조 여부 확인을 수행하는 API
     *
     * @param idCardRecognitionData 신분증 인식 결과 데이터
     * @return 진위여부(정상신분증: true, 위조신분증: false)
     * @throws OcrException 확인 중 오류가 발생한 경우
     */
    @WorkerThread boolean authenticate(@NonNull IdCardRecognitionData idCardRecognitionData) throws OcrException;

    void authenticateAsync(@NonNull IdCardRecognitionData idCardRecognitionData, @NonNull IdCardAuthenticityCallback listener);

    /**
     * 주민등록증 위조 여부 확인을 수행하는 API
     *
     * @param name           성명
     * @param residentNumber 주민등록번호
     * @param issueDate      발급일자
     * @param apiKey         API Key
     * @return 진위여부(정상신분증: true, 위조신분증: false)
     * @throws OcrException 확인 중 오류가 발생한 경우
     */
    @WorkerThread boolean authenticateResidentTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate,
            @NonNull String apiKey) throws OcrException;

    /**
     * This is the asynchronous form of the resident-card check. The API key is a plain String,
     * while the card fields are SecureString.
     */
    void authenticateResidentTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey,
            @NonNull IdCardAuthenticityCallback listener);

    /**
     * 운전면허증 위조 여부 확인을 수행하는 API
     *
     * @param name                 성명
     * @param residentNumber       주민등록번호
     * @param driverLicenseNumber  면허번호
     * @param serialNumber         일련번호
     * @param apiKey               API Key
     * @return 진위여부(정상신분증: true, 위조신분증: false)
     * @throws OcrException 확인 중 오류가 발생한 경우
     */
    @WorkerThread boolean authenticateDriverTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber,
            @NonNull SecureString serialNumber, @NonNull String apiKey) throws OcrException;

    /**
     * This is the asynchronous form of the driver-license check. It takes the same five inputs as
     * the blocking call, plus the callback.
     */
    void authenticateDriverTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber,
            @NonNull SecureString serialNumber, @NonNull String apiKey, @NonNull IdCardAuthenticityCallback listener);
}
