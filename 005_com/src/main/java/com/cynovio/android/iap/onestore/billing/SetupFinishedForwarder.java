package com.cynovio.android.iap.onestore.billing;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClientStateListener;

/**
 * 클라이언트 연결 결과 수신 시, 결과 전달 클래스.
 *
 * @hide
 */
class SetupFinishedForwarder implements PurchaseClientStateListener {
    /**
     * 서비스 연결 작업.
     */
    final StartConnectionRunnable owner;

    /**
     * 생성자.
     *
     * @param owner 서비스 연결 작업
     */
    SetupFinishedForwarder(StartConnectionRunnable owner) {
        this.owner = owner;
    }

    /**
     * Every connect outcome, success or failure, is forwarded to the operation's callback.
     */
    @Override
    public void onSetupFinished(IapResult billingResult) {
        owner.callback.onResult(billingResult);
    }

    /**
     * A disconnect after setup is not forwarded. connect() has already reset the state, so the
     * next operation reconnects.
     */
    @Override
    public void onServiceDisconnected() {
        // DO NOTHING
    }
}
