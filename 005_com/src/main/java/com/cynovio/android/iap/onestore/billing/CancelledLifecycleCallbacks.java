package com.cynovio.android.iap.onestore.billing;

/**
 * 원스토어 유틸리티 실행 결과 수신 액티비티 라이프사이클 콜백.
 *
 * @hide
 */
class CancelledLifecycleCallbacks extends ProxyActivityLifecycleCallbacks {
    /**
     * 원스토어 업데이트 / 설치 콜백
     */
    final UpdateOrInstallCallback callback;

    /**
     * 생성자.
     *
     * @param callback 업데이트 / 설치 콜백
     */
    CancelledLifecycleCallbacks(UpdateOrInstallCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * Reports USER_CANCELED to the update or install listener. It fires only while registered,
     * between the flow's launch and its result.
     */
    @Override
    void notifyCancelled() {
        callback.listener.onResponse(BillingResponses.USER_CANCELED);
    }
}
