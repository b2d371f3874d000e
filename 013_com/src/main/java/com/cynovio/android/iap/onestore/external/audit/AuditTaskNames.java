package com.cynovio.android.iap.onestore.external.audit;

/**
 * {@link AuditLogger} 에서 사용하는 작업의 이름을 제공한다.
 */
public final class AuditTaskNames {
    /**
     * 액세스 토큰 검증
     */
    public static final String VERIFY_ACCESS_TOKEN = "VERIFY_ACCESS_TOKEN";

}
