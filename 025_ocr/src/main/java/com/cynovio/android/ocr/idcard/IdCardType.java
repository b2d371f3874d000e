package com.cynovio.android.ocr.idcard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <pre xml:lang="en">
 * ID Card Types.
 * </pre>
 *
 * <pre xml:lang="ko">
 * 신분증 종류.
 * </pre>
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IdCardType {

    /**
     * <pre xml:lang="en">
     * Resident registration
     * </pre>
     *
     * <pre xml:lang="ko">
     * 주민등록증 신분증
     * </pre>
     */
    String RESIDENT = "resident";

    /**
     * <pre xml:lang="en">
     * Driver's License
     * </pre>
     *
     * <pre xml:lang="ko">
     * 운전면허 신분증
     * </pre>
     */
    String DRIVER = "driver";
}
