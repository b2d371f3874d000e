package com.cynovio.android.iap.onestore.v16.billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With source retention the annotation is absent at runtime; the constants are compile-time
 * strings inlined where they are used.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
    /**
     * 성공
     */
    String SUCCESS_CODE = "0000";

    /**
     * 클라이언트가 NULL인 경우
     */
    String CLIENT_NULL_CODE = "0005";

    /**
     * 응답이 없는 경우
     */
    String ERROR_NO_RESPONSE = "0006";

    String ERROR_0009 = "0009";

    /**
     * 영수증 검증 오류
     */
    String VERIFICATION_ERROR_CODE = "0010";

    /**
     * 성공
     */
    String SUCCESS_SP_CODE = "SP00";
}
