package com.cynovio.android.iap.onestore.billing;

import com.gaa.sdk.auth.OnAuthListener;
import com.gaa.sdk.auth.SignInResult;
import com.gaa.sdk.iap.IapResult;

/**
 * Converts the sign-in result into an IapResult for the sign-in listener.
 */
class SignInResultListener implements OnAuthListener {
    /**
     * 로그인 콜백.
     */
    final SignInCallback callback;

    /**
     * 생성자.
     *
     * @param callback 로그인 콜백
     */
    SignInResultListener(SignInCallback callback) {
        this.callback = callback;
    }

    /**
     * The watcher is unregistered first to avoid a late USER_CANCELED. The sign-in code and
     * message are copied unchanged into the IapResult.
     */
    @Override
    public void onResponse(SignInResult signInResult) {
        // 라이프사이클 리스너 등록 해제.
        callback.lifecycleCallbacks.unregister();

        // 결과 객체 생성.
        IapResult result = IapResult.newBuilder()
                .setMessage(signInResult.getMessage())
                .setResponseCode(signInResult.getCode())
                .build();

        // 결과 전달.
        callback.listener.onResponse(result);
    }
}
