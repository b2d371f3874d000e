package com.cynovio.android.iap.onestore.billing;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gaa.sdk.iap.ProxyActivity;
import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.iap.IapLog;

/**
 * ProxyActivity 동작에 대한 라이프 사이클 콜백.
 * ProxyActivity 가 finish() 될 경우, 사용자가 구매 플로우에서 취소 버튼을 눌렀거나 Status Bar 을 아래로 내려 Activity를 종료 시킨 경우
 * 부모 레이어에 별도로 사용자가 취소를 선택하였음을 알려 사용자가 취소 시 후속 처리를 진행하지 않도록 한다.
 *
 * @hide
 */
abstract class ProxyActivityLifecycleCallbacks implements ActivityLifecycleTracker.ActivityLifecycleCallbacks {
    /**
     * log tag 명.
     */
    private static final String TAG = "ProxyActivityLifecycleCallbacks";

    /**
     * ProxyActivity 파괴시 취소 확인여부
     */
    private static final String SEND_CANCELLED_KEY = "send_cancelled_broadcast_if_finished";

    /**
     * 취소 여부.
     */
    private boolean sendCancelledOnFinish;

    /**
     * A fresh ProxyActivity arms the cancel flag. A recreated one restores the saved value,
     * defaulting to false when the key is absent, so a restart keeps the earlier state.
     */
    @Override
    public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        IapLog.d(TAG, "onActivityCreated : " + activity + ", " + savedInstanceState);

        if (activity instanceof ProxyActivity) {
            // 최초 생성된 상태라면 강제 취소처리 변수값을 true 로 합니다.
            if (savedInstanceState == null) {
                sendCancelledOnFinish = true;
            } else {
                // 복구된 상태라면 저장된 값으로 대체 합니다.
                sendCancelledOnFinish = savedInstanceState.getBoolean(SEND_CANCELLED_KEY, false);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Saves the flag for every ProxyActivity, so onActivityCreated can restore it after
     * recreation.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {
        IapLog.d(TAG, "onActivitySaveInstanceState : " + activity + ", " + outState);

        if (activity instanceof ProxyActivity) {
            // 저장하는 상태는 무조건 저장합니다.
            outState.putBoolean(SEND_CANCELLED_KEY, sendCancelledOnFinish);
        }
    }

    /**
     * Nothing here clears the flag once it is set. Only unregistering before the ProxyActivity is
     * destroyed keeps a completed flow from also reporting a cancel.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof ProxyActivity && sendCancelledOnFinish && activity.isFinishing()) {
            // 상위 레이어에 강제 취소 처리에 대한 통지를 합니다.
            notifyCancelled();
        }
    }

    /**
     * 상위 레이어에 강제 취소 처리에 대한 통지를 합니다.
     */
    abstract void notifyCancelled();

    /**
     * 리스너 등록.
     */
    public void register() {
        // Must be called before the flow that opens the ProxyActivity. Otherwise its creation is
        // missed and no cancel is ever reported.
        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 리스너 등록 해제.
     */
    public void unregister() {
        // 리스너 등록 해제.
        ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
    }
}
