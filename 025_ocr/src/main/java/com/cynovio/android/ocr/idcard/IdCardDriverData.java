package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.security.SecureString;

/**
 * This extends IdCardData with eight recognized driver-license fields. Every field is required,
 * and none of them may be null.
 */
public class IdCardDriverData extends IdCardData {
    private final @NonNull SecureString name, residentNumber, issueDate, issuer, driverLicenseNumber, licenseType, condition, serialNumber;

    /**
     * @param requestKey           인증 결과를 조회하기 위한 key 값
     * @param idType               주민등록증/운전면허증 구분
     * @param name                 성명
     * @param residentNumber       주민등록번호
     * @param issueDate            발급일자
     * @param issuer               발급자
     * @param driverLicenseNumber  면허번호
     * @param licenseType          면허종별
     * @param condition            조건
     * @param serialNumber         일련번호
     */
    public IdCardDriverData(@NonNull String requestKey, @NonNull String idType,
            @NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull SecureString issuer,
            @NonNull SecureString driverLicenseNumber, @NonNull SecureString licenseType, @NonNull SecureString condition, @NonNull SecureString serialNumber) {
        // The request key and ID type are kept in the parent, so the parent's getters return them
        // unchanged.
        super(requestKey, idType);

        this.name = name;
        this.residentNumber = residentNumber;
        this.issueDate = issueDate;
        this.issuer = issuer;
        this.driverLicenseNumber = driverLicenseNumber;
        this.licenseType = licenseType;
        this.condition = condition;
        this.serialNumber = serialNumber;
    }

    /**
     * 인식된 성명
     *
     * @return 성명
     */
    public @NonNull SecureString getName() {
        return name;
    }

    /**
     * 인식된 주민등록번호
     *
     * @return 주민등록번호
     */
    public @NonNull SecureString getResidentNumber() {
        return residentNumber;
    }

    /**
     * 인식된 발급일자.
     *
     * @return 발급일자 정보
     */
    public @NonNull SecureString getIssueDate() {
        return issueDate;
    }

    /**
     * 인식된 발급자 정보
     *
     * @return 발급자 정보
     */
    public @NonNull SecureString getIssuer() {
        return issuer;
    }

    /**
     * 인식된 면허번호
     *
     * @return 면허번호
     */
    public @NonNull SecureString getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    /**
     * 인식된 면허종별
     *
     * @return 면허종별
     */
    public @NonNull SecureString getLicenseType() {
        return licenseType;
    }

    /**
     * This returns the license condition text, as passed to the constructor.
     */
    public @NonNull SecureString getCondition() {
        return condition;
    }

    /**
     * 인식된 일련번호
     *
     * @return 일련번호
     */
    public @NonNull SecureString getSerialNumber() {
        return serialNumber;
    }
}
