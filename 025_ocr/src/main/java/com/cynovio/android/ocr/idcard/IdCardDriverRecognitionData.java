package com.cynovio.android.ocr.idcard;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 운전면허증 인식 결과 데이터 클래스
 */
public class IdCardDriverRecognitionData extends IdCardRecognitionData {
    private final @NonNull IdCardRecognitionData.IdCardValue nameValue, residentNumberValue, issueDateValue, issuerValue,
            driverLicenseNumberValue, licenseTypeValue, conditionValue, serialNumberValue;

    /**
     * @param originBitmap 원본 이미지
     * @param detectedBitmap 분석 결과가 포함된 이미지
     * @param requestKey 인증 결과를 조회하기 위한 key 값
     * @param resolution 분석한 이미지 해상도(width,height)
     * @param idType 신분증 구분
     * @param idCardValues 인식 데이터를 포함하는 IdCardValue 클래스의 맵
     * @param originJsonData 원본 인식 결과 데이터
     */
    public IdCardDriverRecognitionData(@NonNull final Bitmap originBitmap, @NonNull final Bitmap detectedBitmap,
            @NonNull final String requestKey, @NonNull final String resolution, @NonNull final String idType,
            @NonNull final Map<String, IdCardRecognitionData.IdCardValue> idCardValues, @NonNull final String originJsonData) {
        // The parent constructor must store the map first, because each getIdCardValue call below
        // reads it.
        super(originBitmap, detectedBitmap, requestKey, resolution, idType, idCardValues, originJsonData);

        // Each lookup throws IllegalArgumentException when its key is missing. So construction
        // fails unless the map holds all eight keys.
        nameValue = getIdCardValue("name");
        residentNumberValue = getIdCardValue("residentNumber");
        issueDateValue = getIdCardValue("issueDate");
        issuerValue = getIdCardValue("issuer");
        driverLicenseNumberValue = getIdCardValue("driverLicenseNumber");
        licenseTypeValue = getIdCardValue("licenseType");
        conditionValue = getIdCardValue("condition");
        // The map key here is "serialNum", not the field name "serialNumber". A map built with the
        // longer key fails at this line.
        serialNumberValue = getIdCardValue("serialNum");
    }

    /**
     * 인식된 성명 정보
     *
     * @return 성명 정보
     */
    public @NonNull IdCardValue getName() {
        return nameValue;
    }

    /**
     * 인식된 주민등록번호 정보
     *
     * @return 주민등록번호 정보
     */
    public @NonNull IdCardValue getResidentNumber() {
        return residentNumberValue;
    }

    /**
     * 발급일자 정보
     *
     * @return 발급일자 정보
     */
    public @NonNull IdCardValue getIssueDate() {
        return issueDateValue;
    }

    /**
     * 발급자 정보
     *
     * @return 발급자 정보
     */
    public @NonNull IdCardValue getIssuer() {
        return issuerValue;
    }

    /**
     * 인식된 면허번호 정보
     *
     * @return 면허번호 정보
     */
    public @NonNull IdCardValue getDriverLicenseNumber() {
        return driverLicenseNumberValue;
    }

    /**
     * 면허종별
     *
     * @return 면허종별
     */
    public @NonNull IdCardValue getLicenseType() {
        return licenseTypeValue;
    }

    /**
     * 조건 정보
     *
     * @return 조건 정보
     */
    public @NonNull IdCardValue getCondition() {
        return conditionValue;
    }

    /**
     * 인식된 일련번호 정보
     *
     * @return 일련번호 정보
     */
    public @NonNull IdCardValue getSerialNumber() {
        return serialNumberValue;
    }
}
