package com.cynovio.android.iap.onestore.billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;

/**
 * 업데이트 / 설치 콜백
 *
 * @hide
 */
class UpdateOrInstallCallback implements OneStoreBillingClientImpl.ResultCallback {
    /**
     * 업데이트 / 설치 결과 수신 리스너.
     */
    final IapResultListener listener;
    /**
     * 액티비티 객체.
     */
    final Activity activity;
    /**
     * 원스토어 결제 클라이언트 객체.
     */
    final OneStoreBillingClientImpl client;
    /**
     * 액티비티 라이프사이클 콜백.
     */
    final ProxyActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * 생성자.
     *
     * @param client   원스토어 결제 클라이언트 객체
     * @param listener 결과 수신 리스너
     * @param activity 액티비티 객체
     */
    UpdateOrInstallCallback(OneStoreBillingClientImpl client, IapResultListener listener, Activity activity) {
        this.client = client;
        this.listener = listener;
        this.activity = activity;

        // Each request gets its own watcher, so a cancel is reported to this request's listener
        // only.
        this.lifecycleCallbacks = new CancelledLifecycleCallbacks(this);
    }

    /**
     * A successful connection means the store app is already usable, so success is reported
     * without launching anything. Any failed connection result starts the update or install flow
     * instead of being passed on.
     */
    @Override
    public void onResult(@NonNull IapResult result) {
        // 이미 원스토어 앱이 업데이트 및 설치가 완료되었다면 성공에 대한 응답을 전달.
        if (result.isSuccess()) {
            listener.onResponse(result);
            return;
        }

        // 클라이언트 오류.
        if (client.purchaseClient == null) {
            listener.onResponse(BillingResponses.SERVICE_UNAVAILABLE);
            return;
        }

        // 라이프사이클 리스너 등록.
        lifecycleCallbacks.register();

        // 원스토어 앱 업데이트 및 설치 진행.
        client.purchaseClient.launchUpdateOrInstallFlow(activity, new UpdateOrInstallResultListener(this));
    }
}
