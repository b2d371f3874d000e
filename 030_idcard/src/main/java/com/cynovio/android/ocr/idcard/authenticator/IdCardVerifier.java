package com.cynovio.android.ocr.idcard.authenticator;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.idcard.IdCardData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.security.SecureString;

/**
 * 신분증 위변조 검증 관련 작업을 수행한다.
 */
public interface IdCardVerifier {
    /**
     * 신분증 위변조를 검증한다.
     *
     * 신분증에서 인식된 정보를 이용하여 신분증 위변조 검증을 의뢰한다.
     *
     * @param idCardData 신분증에서 인식된 문자 정보를 포함하는 객체.
     * @return 위변조 결과.
     * @throws OcrException 서버 요청을 실행하던 중 발생했던 예외를 래핑하여 반환한다.
     */
    @WorkerThread
    boolean authenticate(@NonNull IdCardRecognitionData idCardData) throws OcrException;

    /**
     * 신분증 위변조를 검증한다.
     *
     * 신분증 정보를 이용하여 신분증 위변조 검증을 의뢰한다.
     *
     * @param idCardData 신분증 정보를 포함하는 객체.
     * @return 위변조 결과.
     * @throws OcrException 서버 요청을 실행하던 중 발생했던 예외를 래핑하여 반환한다.
     */
    @WorkerThread
    boolean authenticate(@NonNull IdCardData idCardData) throws OcrException;

    /**
     * 주민등록증에 대한 위변조 여부 검증 요청을 전송한다.
     * @param name          성명
     * @param residentNumber 주민번호
     * @param issueDate     발급일자
     * @param apiKey        API 키
     * @return 위변조 결과.
     */
    @WorkerThread
    boolean authenticateResidentTypeWithApiKey(@NonNull SecureString name,
                                               @NonNull SecureString residentNumber,
                                               @NonNull SecureString issueDate,
                                               @NonNull String apiKey) throws OcrException;

    /**
     * 운전면허증에 대한 위변조 여부 검증 요청을 전송한다.
     * @param name          성명
     * @param residentNumber 주민번호
     * @param driverLicenseNumber 운전면허번호
     * @param serialNumber  일련번호
     * @param apiKey        API 키
     * @return 위변조 결과.
     */
    @WorkerThread
    boolean authenticateDriverTypeWithApiKey(@NonNull SecureString name,
                                                              @NonNull SecureString residentNumber,
                                                              @NonNull SecureString driverLicenseNumber,
                                                              @NonNull SecureString serialNumber,
                                                              @NonNull String apiKey) throws OcrException;
}
