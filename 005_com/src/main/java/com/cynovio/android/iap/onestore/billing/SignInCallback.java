package com.cynovio.android.iap.onestore.billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;

/**
 * 로그인 콜백
 *
 * @hide
 */
class SignInCallback implements OneStoreBillingClientImpl.ResultCallback {
    /**
     * 로그인 결과 수신 리스너.
     */
    final IapResultListener listener;
    /**
     * 액티비티 객체.
     */
    final Activity activity;
    /**
     * 원스토어 빌링 클라이언트 객체.
     */
    final OneStoreBillingClientImpl client;
    /**
     * 액티비티 라이프사이클 콜백.
     */
    final ProxyActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * 생성자.
     *
     * @param client   원스토어 빌링 클라이언트 객체
     * @param listener 결과 수신 리스너
     * @param activity 액티비티 객체
     */
    SignInCallback(OneStoreBillingClientImpl client, IapResultListener listener, Activity activity) {
        this.client = client;
        this.listener = listener;
        this.activity = activity;

        // Each request gets its own watcher, so a cancel is reported to this request's listener
        // only.
        this.lifecycleCallbacks = new SignInCancelledLifecycleCallbacks(this);
    }

    /**
     * Checks run in order: connection, purchase client, then sign-in client. Sign-in therefore
     * needs a working purchase connection even though it uses signInClient. A missing sign-in
     * client is reported as FEATURE_NOT_SUPPORTED.
     */
    @Override
    public void onResult(@NonNull IapResult result) {
        // 연결 오류.
        if (result.isFailure()) {
            listener.onResponse(result);
            return;
        }

        // 클라이언트 오류.
        if (client.purchaseClient == null) {
            listener.onResponse(BillingResponses.SERVICE_UNAVAILABLE);
            return;
        }

        // 로그인 클라이언트 오류.
        if (client.signInClient == null) {
            listener.onResponse(BillingResponses.FEATURE_NOT_SUPPORTED);
            return;
        }

        // 라이프사이클 리스너 등록.
        lifecycleCallbacks.register();

        // 원스토어 로그인 진행.
        client.signInClient.launchSignInFlow(activity, new SignInResultListener(this));
    }
}
