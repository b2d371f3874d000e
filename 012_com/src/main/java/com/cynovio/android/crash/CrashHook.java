package com.cynovio.android.crash;

/**
 * 충돌을 감지하고 관련 정보를 수집/처리하는 역할을 합니다.<br>
 */
public interface CrashHook {

    /**
     * Crash Hook 사용 여부를 반환합니다.<br>
     *
     * @return 사용여부
     */
    boolean isEnabled();

    /**
     * Crash Hook 수집을 위해 사용되는 리소스를 초기화합니다.<br>
     */
    void prepare();
}
