package com.cynovio.android.iap.amazon.billing;

/**
 * 결제 처리시 메세지
 */
class BillingMessages {

    /** 결제 성공 메시지 */
    static final String SUCCESS = "Success.";

    /** 결제 사용자 데이터 불러오기 실패 메시지 */
    static final String USER_DATA_FAILED = "Failed to get user data.";

    /** 결제 사용자 데이터 지원 않음 메시지 */
    static final String USER_DATA_NOT_SUPPORTED = "Not supported to get user data.";

    /** 상품 데이터 불러오기 실패 메시지 */
    static final String PRODUCT_DATA_FAILED = "Failed to get product data.";

    /** 상품 데이터 지원 않음 메시지 */
    static final String PRODUCT_DATA_NOT_SUPPORTED = "Not supported to get product data.";

    /** 결제 필수 초기화 안함 시 메시지 */
    static final String CLIENT_NOT_INITIALIZED = "Billing client is not initialized.";

    /** 사용자 취소에 의해 결제 요청이 중단된 메시지*/
    static final String PURCHASE_CANCELED = "Purchase is canceled by user.";

    /** 구매 미지원 메시지 */
    static final String PURCHASE_NOT_SUPPORTED = "Not supported to purchase.";

    /** 제품 ID 에러 메시지 */
    static final String INVALID_PRODUCT_ID = "Product ID is invalid.";

    /** 제품 구매 시 이미 구매된 제품 메시지 */
    static final String ALREADY_PURCHASED = "Product is already purchased.";

    /** 응답이 없을 때 메시지 */
    static final String NO_RESPONSE = "No response.";

    /** 결과 없을 때 메시지 */
    static final String NO_RESULT = "No result.";

    /**
     * 데이터 없을 때 메시지
     */
    static final String NO_DATA = "No data.";

    /**
     * Receipt ID 없을 때 메시지
     */
    static final String NO_RECEIPT_ID = "No receipt ID.";

    /**
     * 사용자 데이터 없을 때 메시지
     */
    static final String NO_USER_DATA = "No user data.";

    /**
     * User Id없을 때 메시지
     */
    static final String NO_USER_ID = "No user ID.";

    /**
     * Marketplace 없을 때 메시지
     */
    static final String NO_MARKETPLACE = "No marketplace.";

}
