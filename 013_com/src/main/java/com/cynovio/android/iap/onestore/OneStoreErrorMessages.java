package com.cynovio.android.iap.onestore;

/**
 * 원스토어의 에러 메시지를 모아 놓은 클래스
 */
public final class OneStoreErrorMessages {
    /**
     * 제목 형식이 잘 못 되었을 때의 메시지
     */
    static final String TITLE_INVALID_MESSAGE = "Product title is invalid.";

    /**
     * extras가 잘 못 되었을 때의 메시지
     */
    static final String EXTRAS_INVALID_MESSAGE = "Product extras is invalid.";

    /**
     * 가격이 잘 못 되었을 때의 메시지
     */
    static final String PRICE_INVALID_MESSAGE = "Product price is invalid.";

    /**
     * 통화 정보가 잘 못 되었을 때의 메시지
     */
    static final String CURRENCY_INVALID_MESSAGE = "Product currency is invalid.";
}
