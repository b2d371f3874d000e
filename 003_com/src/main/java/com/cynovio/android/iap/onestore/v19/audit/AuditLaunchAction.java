package com.cynovio.android.iap.onestore.v19.audit;

/**
 * 실행 작업.
 *
 */
public final class AuditLaunchAction {
    /**
     * 사용자 로그인.
     */
    public static final String LAUNCH_LOGIN = "LAUNCH_LOGIN";

    /**
     * 원스토어 업데이트 또는 설치.
     */
    public static final String LAUNCH_UPDATE_OR_INSTALL = "LAUNCH_UPDATE_OR_INSTALL";
}
