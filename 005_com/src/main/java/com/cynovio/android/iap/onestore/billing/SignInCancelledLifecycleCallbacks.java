package com.cynovio.android.iap.onestore.billing;

/**
 * 로그인 실행 결과 수신 액티비티 라이프사이클 콜백.
 *
 * @hide
 */
class SignInCancelledLifecycleCallbacks extends ProxyActivityLifecycleCallbacks {
    /**
     * 로그인 콜백.
     */
    final SignInCallback callback;

    /**
     * 생성자.
     *
     * @param callback 로그인 콜백
     */
    SignInCancelledLifecycleCallbacks(SignInCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * Reports USER_CANCELED to the sign-in listener when the ProxyActivity is destroyed while this
     * watcher is registered.
     */
    @Override
    void notifyCancelled() {
        callback.listener.onResponse(BillingResponses.USER_CANCELED);
    }
}
