package com.cynovio.android.iap.onestore.billing;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;

/**
 * 원스토어 유틸리티 실행 결과 수신 리스너.
 *
 * @hide
 */
class UpdateOrInstallResultListener implements IapResultListener {
    /**
     * 원스토어 업데이트 / 설치 콜백
     */
    final UpdateOrInstallCallback callback;

    /**
     * 생성자.
     *
     * @param callback 원스토어 업데이트 / 설치 콜백
     */
    UpdateOrInstallResultListener(UpdateOrInstallCallback callback) {
        this.callback = callback;
    }

    /**
     * The watcher is unregistered before forwarding, so the ProxyActivity closing afterwards
     * cannot add a USER_CANCELED after the real result.
     */
    @Override
    public void onResponse(IapResult result) {
        // 라이프사이클 리스너 등록 해제.
        callback.lifecycleCallbacks.unregister();

        // 결과 전달.
        callback.listener.onResponse(result);
    }
}
