package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;

/**
 * <pre xml:lang="en">
 * Keys defined in ID card values.
 * </pre>
 *
 * <pre xml:lang="ko">
 * 신분증 값에 정의된 키.
 * </pre>
 */
public class IdCardValueKeys {

    /**
     * <pre xml:lang="en">
     * Key of name.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 이름의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_NAME = "name";

    /**
     * <pre xml:lang="en">
     * Key of resident number.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 주민등록번호의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_RESIDENT_NUMBER = "residentNumber";

    /**
     * <pre xml:lang="en">
     * Key of issue date.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 발행일자의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_ISSUE_DATE = "issueDate";

    /**
     * <pre xml:lang="en">
     * Key of issuer.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 발행처의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_ISSUER = "issuer";

    /**
     * <pre xml:lang="en">
     * Driver's License Number Key.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 면허번호의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_DRIVER_LICENSE_NUMBER = "driverLicenseNumber";

    /**
     * <pre xml:lang="en">
     * Driver's License type key.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 면허종별의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_LICENSE_TYPE = "licenseType";

    /**
     * <pre xml:lang="en">
     * Key to the conditions of the driver's license.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 운전면허의 조건의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_CONDITION = "condition";

    /**
     * <pre xml:lang="en">
     * Key of Driver's License Serial number.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 일련번호의 키.
     * </pre>
     */
    @NonNull
    public static final String KEY_SERIAL_NUM = "serialNum";
}
