package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;

/**
 * 주민등록증 및 운전면허증 결과 데이터 클래스
 */
public class IdCardData {
    /**
     * Both values are required. The request key is what a later authenticity check uses to look up
     * the result.
     */
    private final @NonNull String requestKey;
    private final @NonNull String idType;

    /**
     *
     * @param requestKey 인증 결과를 조회하기 위한 key 값
     * @param idType 주민등록증/운전면허증 구분
     */
    public IdCardData(@NonNull final String requestKey, @NonNull final String idType) {
        this.requestKey = requestKey;
        this.idType = idType;
    }

    public @NonNull String getRequestKey() {
        return requestKey;
    }

    public @NonNull String getIdType() {
        return idType;
    }
}
