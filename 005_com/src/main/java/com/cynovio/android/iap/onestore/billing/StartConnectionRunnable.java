package com.cynovio.android.iap.onestore.billing;

/**
 * 서비스 연결 작업.
 *
 * @hide
 */
class StartConnectionRunnable implements Runnable {
    /**
     * 원스토어 빌링 클라이언트 정보.
     */
    final OneStoreBillingClientImpl client;
    /**
     * 결과 수신 콜백
     */
    final OneStoreBillingClientImpl.ResultCallback callback;

    /**
     * 생성자.
     *
     * @param client   원스토어 빌링 클라이언트 정보
     * @param callback 결과 수신 콜백
     */
    StartConnectionRunnable(OneStoreBillingClientImpl client, OneStoreBillingClientImpl.ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    /**
     * Runs on the UI thread. Each run wraps the callback in a fresh forwarder, which receives the
     * connect outcome.
     */
    @Override
    public void run() {
        client.connect(new SetupFinishedForwarder(this));
    }
}
