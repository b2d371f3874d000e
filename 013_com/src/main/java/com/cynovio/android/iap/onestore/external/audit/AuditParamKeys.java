package com.cynovio.android.iap.onestore.external.audit;

/**
 * 로그 전송 시 사용하는 전용 매개변수
 */
public final class AuditParamKeys {
    /**
     * 액세스 토큰
     */
    public static final String ACCESS_TOKEN = "accessToken";

    /**
     * 구매 결과 URL
     */
    public static final String PURCHASE_RESULT_URL = "purchaseResultUrl";

    /**
     * 결제 API 버전
     */
    static final String BILLING_API_VERSION = "billingApiVersion";
}
