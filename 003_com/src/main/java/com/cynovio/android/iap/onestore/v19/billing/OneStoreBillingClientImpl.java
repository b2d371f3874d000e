/*
 * Adapts a com.gaa.sdk.iap PurchaseClient to the BillingClient interface, offering each operation
 * both as a listener-based call and as a worker-thread call that reads its result back from a
 * BillingResultWaiter. Every operation first goes through startServiceConnection, which posts a
 * ServiceConnectionRunnable to the UI thread; that runnable calls connect(), which drives the
 * shared connectionState (0 disconnected, 1 connecting, 2 connected, 3 closed) and reports back
 * before the operation touches the PurchaseClient. startSetup must run first because it builds the
 * PurchaseClient, and dispose drops it again. The purchase, login and update/install screens
 * register a ProxyActivityCallbacks so that a screen which closes without a result is reported as
 * USER_CANCELED.
 */
package com.cynovio.android.iap.onestore.v19.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.AcknowledgeListener;
import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * Also serves as the PurchaseClient's own PurchasesUpdatedListener, which createPurchaseClient
 * wires in with setListener(this), so purchase results arrive in onPurchasesUpdated and are
 * forwarded from there.
 */
final class OneStoreBillingClientImpl implements BillingClient, PurchasesUpdatedListener {

    private static final String TAG = "OneStoreBillingClientImpl";

    /**
     * One instance is shared by every launchPurchaseFlow call. It is registered just before the
     * purchase screen opens and unregistered in onPurchasesUpdated, so the cancel report only
     * fires while a purchase is still waiting for a result.
     */
    @NonNull
    private final ProxyActivityCallbacks proxyCallbacks = new ProxyActivityCallbacks() {
        @Override
        void onCancelled() {
            // 결제 결과 없이 결제 화면이 종료되면 취소로 알립니다!
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResults.USER_CANCELED, null);
            }
        }
    };

    @NonNull
    private final Context context;
    /**
     * Package-private so the nested callbacks can read it as client.purchaseClient. It is null
     * before startSetup and after dispose, and each operation path checks it and answers
     * CLIENT_NULL instead of calling it.
     */
    @Nullable
    PurchaseClient purchaseClient;

    @Nullable
    private PurchasesUpdatedListener purchasesUpdatedListener;

    // 연결 상태 (0: DISCONNECTED, 1: CONNECTING, 2: CONNECTED, 3: CLOSED)
    private int connectionState = 0;

    OneStoreBillingClientImpl(@NonNull Context context) {
        // Keeps the application context rather than the caller's context, so this long-lived
        // client does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * connect() insists on the UI thread, so the connect step is handed to UiThreadHelper. The
     * listener receives the connection result, not the result of the operation; each caller
     * decides from it whether to go on.
     */
    @AnyThread
    private void startServiceConnection(@NonNull ResultCallback listener) {
        log("Start service connection.");

        // 결제 서비스에 연결합니다!
        UiThreadHelper.runOnUiThread(new ServiceConnectionRunnable(this, listener));
    }

    /**
     * Maps the four states used by connectionState; any other value throws IllegalStateException
     * instead of printing something unknown.
     */
    @NonNull
    private String connectionStateToString(int state) {
        switch (state) {
            case 0:
                return "DISCONNECTED";

            case 1:
                return "CONNECTING";

            case 2:
                return "CONNECTED";

            case 3:
                return "CLOSED";

            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @SuppressLint("LongLogTag")
    private static void log(@NonNull String message) {
    }

    @Override
    @NonNull
    public String getVersion() {
        return "19.01.00";
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Must run on the UI thread and before any other call. Calling it again builds a fresh
     * PurchaseClient and resets the state to 0, so the next connect() opens a new connection
     * instead of trusting a CONNECTED state left over from the old client.
     */
    @Override
    public void startSetup(@NonNull BillingClient.SetupFinishedListener listener) {
        log("Starting setup.");

        Validate.runningOnUiThread();

        purchaseClient = createPurchaseClient(context);

        connectionState = 0;

        // 결제 서비스에 연결합니다!
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                listener.onSetupFinished(result);
            }
        });
    }

    @Override
    @WorkerThread
    @NonNull
    public List<ProductDetail> queryProductDetails(@NonNull ProductDetailsParams params)
            throws BillingException, InterruptedException {
        // The connection step is posted to the UI thread, so this waiting variant has to be called
        // from a worker thread; Validate rejects calls made on the UI thread.
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<List<ProductDetail>> holder = new BillingResultWaiter<>();
        queryProductDetails(params, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult result, @Nullable List<ProductDetail> details) {
                holder.set(result, details);
            }
        });

        // If the waiter yields a null list, NO_RESPONSE is thrown, so this method never returns
        // null.
        List<ProductDetail> productDetails = holder.get();
        if (productDetails != null) {
            return productDetails;
        }

        throw new BillingException(BillingResults.NO_RESPONSE);
    }

    /**
     * The listener gets one of three answers: the connection failure unchanged, CLIENT_NULL when
     * there is no PurchaseClient, or otherwise the PurchaseClient's own response.
     */
    @Override
    public void queryProductDetails(@NonNull ProductDetailsParams params, @NonNull ProductDetailsListener listener) {
        // 결제 서비스에 연결합니다!
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isFailure()) {
                    listener.onProductDetailsResponse(result, null);
                    return;
                }

                // Checked again here because this callback runs after the call was posted, not
                // inside it.
                if (purchaseClient == null) {
                    listener.onProductDetailsResponse(BillingResults.CLIENT_NULL, null);
                    return;
                }

                // 상품 정보 조회
                purchaseClient.queryProductDetailsAsync(params, listener);
            }
        });
    }

    @Override
    @WorkerThread
    @NonNull
    public List<PurchaseData> queryPurchases(@NonNull String productType) throws BillingException, InterruptedException {
        // Same pattern as queryProductDetails: the call must be off the UI thread, and a null list
        // becomes a BillingException with NO_RESPONSE.
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<List<PurchaseData>> holder = new BillingResultWaiter<>();
        queryPurchases(productType, new PurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult result, @Nullable List<PurchaseData> purchaseDataList) {
                holder.set(result, purchaseDataList);
            }
        });

        List<PurchaseData> purchases = holder.get();
        if (purchases != null) {
            return purchases;
        }

        throw new BillingException(BillingResults.NO_RESPONSE);
    }

    /**
     * Forwards productType unchanged to queryPurchasesAsync once the connection succeeds; failure
     * and missing-client cases answer with a null list.
     */
    @Override
    public void queryPurchases(@NonNull final String productType, @NonNull final PurchasesListener listener) {
        // 결제 서비스에 연결합니다!
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isFailure()) {
                    listener.onPurchasesResponse(result, null);
                    return;
                }

                if (purchaseClient == null) {
                    listener.onPurchasesResponse(BillingResults.CLIENT_NULL, null);
                    return;
                }

                // 결제 조회
                purchaseClient.queryPurchasesAsync(productType, listener);
            }
        });
    }

    /**
     * Must run on the UI thread, the same thread connect() uses, so it cannot interleave with a
     * connect step that is in progress.
     */
    @Override
    public void dispose() {
        log("Disposing the billing client.");

        Validate.runningOnUiThread();

        // 연결 해제
        connectionState = 3;

        // After this, connect() answers every operation with BillingResults.CLIENT_NULL because the client is
        // null, until startSetup runs again.
        if (purchaseClient != null) {
            purchaseClient.endConnection();
        }
        purchaseClient = null;
    }

    @Override
    public void setPurchasesUpdatedListener(@Nullable final PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Results, including connection failures and CLIENT_NULL, go only to the listener stored by
     * setPurchasesUpdatedListener; if none is set, these outcomes are not delivered anywhere.
     */
    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final PurchaseFlowParams paramsBuilder) {
        // 결제 서비스에 연결합니다!
        startServiceConnection(new ResultCallback() {
            // register() has to come before launchPurchaseFlow so that the ProxyActivity's
            // onActivityCreated is observed and its cancel flag is set; registering later would
            // miss the creation.
            @Override
            public void onResult(@NonNull final IapResult billingResult) {
                if (billingResult.isFailure()) {
                    if (purchasesUpdatedListener != null) {
                        purchasesUpdatedListener.onPurchasesUpdated(billingResult, null);
                    }
                    return;
                }

                if (purchaseClient == null) {
                    if (purchasesUpdatedListener != null) {
                        purchasesUpdatedListener.onPurchasesUpdated(BillingResults.CLIENT_NULL, null);
                    }
                    return;
                }

                // 결제창이 결과 없이 종료되는 경우를 처리합니다!
                proxyCallbacks.register();

                // 결제창을 표시합니다!
                purchaseClient.launchPurchaseFlow(activity, paramsBuilder);
            }
        });
    }

    /**
     * The result is stored with a null payload and holder.get() is called without using its return
     * value, so the method returns nothing to the caller.
     */
    @Override
    @WorkerThread
    public void launchLoginFlow(@NonNull Activity activity) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<IapResult> holder = new BillingResultWaiter<>();
        launchLoginFlowAsync(activity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                holder.set(result, null);
            }
        });
        holder.get();
    }

    /**
     * LoginFlowCallback brings its own ProxyActivityCallbacks, so cancel detection for a login is
     * separate from the shared one used for purchases.
     */
    @Override
    public void launchLoginFlowAsync(@NonNull final Activity activity, @NonNull final IapResultListener listener) {
        // 결제 서비스에 연결합니다!
        startServiceConnection(new LoginFlowCallback(this, listener, activity));
    }

    @Override
    @WorkerThread
    public void launchUpdateOrInstallFlow(@NonNull Activity activity) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<IapResult> holder = new BillingResultWaiter<>();
        launchUpdateOrInstallFlowAsync(activity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                holder.set(result, null);
            }
        });
        holder.get();
    }

    /**
     * Unlike the other operations, a successful connection ends this flow at once; only a failed
     * connection opens the update/install screen.
     */
    @Override
    public void launchUpdateOrInstallFlowAsync(@NonNull final Activity activity, @NonNull final IapResultListener listener) {
        // 결제 서비스에 연결합니다!
        startServiceConnection(new UpdateOrInstallCallback(this, listener, activity));
    }

    /**
     * Package-private and not final, so it can be replaced by overriding.
     */
    @NonNull
    PurchaseClient createPurchaseClient(@NonNull Context context) {
        return PurchaseClient.newBuilder(context)
                .setListener(this)
                .build();
    }

    /**
     * Unregistering first means that when the ProxyActivity is destroyed after a real result, no
     * extra USER_CANCELED is sent.
     */
    @Override
    public void onPurchasesUpdated(IapResult result, @Nullable List<PurchaseData> list) {
        log("Purchases updated.");

        // 결제 결과를 받았으므로 취소 감지를 해제합니다!
        proxyCallbacks.unregister();
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(result, list);
        }
    }

    @Override
    @WorkerThread
    @NonNull
    public PurchaseData acknowledgePurchase(@NonNull AcknowledgeParams params) throws BillingException, InterruptedException {
        // Off the UI thread only; a null PurchaseData from the waiter becomes NO_RESPONSE.
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<PurchaseData> holder = new BillingResultWaiter<>();
        acknowledgePurchase(params, new AcknowledgeListener() {
            @Override
            public void onAcknowledgeResponse(IapResult result, @Nullable PurchaseData data) {
                holder.set(result, data);
            }
        });

        PurchaseData data = holder.get();
        if (data != null) {
            return data;
        }

        throw new BillingException(BillingResults.NO_RESPONSE);
    }

    /**
     * Connection failures and a missing client answer with null data; otherwise acknowledgeAsync
     * answers the listener directly.
     */
    @Override
    public void acknowledgePurchase(@NonNull final AcknowledgeParams params, @NonNull final AcknowledgeListener listener) {
        // 결제 서비스에 연결합니다!
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isFailure()) {
                    listener.onAcknowledgeResponse(result, null);
                    return;
                }

                if (purchaseClient == null) {
                    listener.onAcknowledgeResponse(BillingResults.CLIENT_NULL, null);
                    return;
                }

                // 결제 확인을 처리합니다!
                purchaseClient.acknowledgeAsync(params, listener);
            }
        });
    }

    @Override
    @WorkerThread
    @NonNull
    public PurchaseData consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException {
        // Same pattern as acknowledgePurchase, but here the failure paths of the async variant
        // pass back non-null PurchaseData.
        Validate.runningNotOnUiThread();

        final BillingResultWaiter<PurchaseData> holder = new BillingResultWaiter<>();
        consumePurchase(params, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult result, @Nullable PurchaseData data) {
                holder.set(result, data);
            }
        });

        PurchaseData data = holder.get();
        if (data != null) {
            return data;
        }

        throw new BillingException(BillingResults.NO_RESPONSE);
    }

    /**
     * Unlike acknowledgePurchase, both failure paths pass params.getPurchaseData() rather than
     * null, so the listener still learns which purchase failed.
     */
    @Override
    public void consumePurchase(@NonNull final ConsumeParams params, @NonNull final ConsumeListener listener) {
        // 결제 서비스에 연결합니다!
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                if (result.isFailure()) {
                    listener.onConsumeResponse(result, params.getPurchaseData());
                    return;
                }

                if (purchaseClient == null) {
                    listener.onConsumeResponse(BillingResults.CLIENT_NULL, params.getPurchaseData());
                    return;
                }

                // 결제 소비를 처리합니다!
                purchaseClient.consumeAsync(params, listener);
            }
        });
    }

    /**
     * Example of two operations overlapping: the first sees state 0, sets it to 1 and starts the
     * connection; the second sees 1 and re-posts itself every 10 ms. Once setup succeeds and the
     * state is 2, the retry answers SUCCESS immediately. If setup fails, the state returns to 0
     * and the retry starts a fresh connection.
     */
    @UiThread
    void connect(@NonNull final PurchaseClientStateListener listener) {
        Validate.runningOnUiThread();

        log("Current connection state: " + connectionStateToString(connectionState));

        // dispose sets the state to 3 and also nulls the client, so this check answers before the
        // switch ever sees a closed state.
        if (purchaseClient == null) {
            listener.onSetupFinished(BillingResults.CLIENT_NULL);
            return;
        }

        switch (connectionState) {
            // The state is set to 1 before startConnection, so any connect() that runs before
            // setup finishes takes the waiting branch instead of starting a second connection.
            case 0: {
                log("Try connecting to a billing service.");

                // 연결 중
                connectionState = 1;

                // 결제 서비스에 연결합니다!
                purchaseClient.startConnection(new PurchaseClientStateListener() {
                    @Override
                    public void onSetupFinished(IapResult result) {
                        log("Billing setup is finished. Response code: " + result.getResponseCode());

                        // On failure the state goes back to 0, so the next operation attempts a
                        // new connection rather than waiting on a dead one.
                        if (BillingResultUtils.isSuccess(result)) {
                            log("Billing service connection succeeded.");
                            connectionState = 2;
                        } else {
                            log("Billing service connection failed.");
                            connectionState = 0;
                        }

                        listener.onSetupFinished(result);
                    }

                    // A later disconnect also resets the state to 0, so the next operation
                    // reconnects through the case 0 path.
                    @Override
                    public void onServiceDisconnected() {
                        log("Billing service has been disconnected.");

                        connectionState = 0;
                        listener.onServiceDisconnected();
                    }
                });

                break;
            }

            // This is polling: each retry runs connect() again on the UI thread and rechecks the
            // state; there is no limit on how many retries happen.
            case 1: {
                log("Billing service is connecting.");

                // 10ms 후에 연결 시도
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(listener);
                    }
                }, 10L);

                break;
            }

            case 2: {
                log("Billing service is already connected.");

                // 성공
                listener.onSetupFinished(BillingResults.SUCCESS);
                break;
            }

            // Reached by any value other than 0, 1 or 2 while a client exists.
            default: {
                throw new IllegalStateException("Invalid connection state.");
            }
        }
    }

    /**
     * Package-private and not final, so the delay used by the waiting branch can be swapped out by
     * overriding.
     */
    void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    /**
     * Static, so it holds the client only through an explicit field; it turns one connect() answer
     * into one ResultCallback call.
     */
    private static class ServiceConnectionRunnable implements Runnable {

        final OneStoreBillingClientImpl client;
        final ResultCallback callback;

        ServiceConnectionRunnable(OneStoreBillingClientImpl client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public void run() {
            // 결제 서비스에 연결합니다!
            client.connect(new ConnectionListener(this));
        }

        /**
         * Forwards only the setup result. Disconnects are ignored here because connect() already
         * resets the state, and nothing is waiting on this listener any more.
         */
        private static class ConnectionListener implements PurchaseClientStateListener {

            final ServiceConnectionRunnable runnable;

            ConnectionListener(ServiceConnectionRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onSetupFinished(IapResult result) {
                runnable.callback.onResult(result);
            }

            @Override
            public void onServiceDisconnected() {
                // Do nothing
            }
        }
    }

    /**
     * Carries the login request from the connection result to PurchaseClient.launchLoginFlowAsync,
     * answering the listener exactly like the other operations when the connection fails or no
     * client exists.
     */
    private static class LoginFlowCallback implements ResultCallback {

        private final OneStoreBillingClientImpl client;
        private final IapResultListener listener;
        private final Activity activity;
        private final ProxyActivityCallbacks proxyCallbacks;

        LoginFlowCallback(OneStoreBillingClientImpl client, IapResultListener listener, Activity activity) {
            this.client = client;
            this.listener = listener;
            this.activity = activity;

            this.proxyCallbacks = new ProxyActivityCallbacks() {
                @Override
                void onCancelled() {
                    listener.onResponse(BillingResults.USER_CANCELED);
                }
            };
        }

        @Override
        public void onResult(@NonNull IapResult result) {
            if (result.isFailure()) {
                listener.onResponse(result);
                return;
            }

            if (client.purchaseClient == null) {
                listener.onResponse(BillingResults.CLIENT_NULL);
                return;
            }

            // 로그인 Activity가 결과 없이 죽었을 때의 상황을 처리합니다!
            proxyCallbacks.register();

            // 로그인 Activity를 띄웁니다!
            client.purchaseClient.launchLoginFlowAsync(activity, new ResultListener());
        }

        /**
         * Non-static so it can reach the enclosing proxyCallbacks and listener. It is the only
         * place that unregisters the login cancel detection.
         */
        private class ResultListener implements IapResultListener {
            @Override
            public void onResponse(IapResult result) {
                // 로그인 결과를 받았으므로 핸들러를 제거합니다!
                proxyCallbacks.unregister();

                listener.onResponse(result);
            }
        }
    }

    /**
     * Reverses the usual connection check: any failed connection, whatever its code, leads to the
     * update/install screen, and a success is passed straight through.
     */
    private static class UpdateOrInstallCallback implements ResultCallback {

        private final OneStoreBillingClientImpl client;
        private final IapResultListener listener;
        private final Activity activity;
        private final ProxyActivityCallbacks proxyCallbacks;

        UpdateOrInstallCallback(OneStoreBillingClientImpl client, IapResultListener listener, Activity activity) {
            this.client = client;
            this.listener = listener;
            this.activity = activity;
            this.proxyCallbacks = new ProxyActivityCallbacks() {
                @Override
                void onCancelled() {
                    listener.onResponse(BillingResults.USER_CANCELED);
                }
            };
        }

        @Override
        public void onResult(@NonNull IapResult result) {
            // 연결에 성공했으면 업데이트/설치가 필요하지 않습니다!
            if (result.isSuccess()) {
                listener.onResponse(result);
                return;
            }

            // A failure caused by a missing client also reaches this point and is answered
            // CLIENT_NULL instead of opening a screen.
            if (client.purchaseClient == null) {
                listener.onResponse(BillingResults.CLIENT_NULL);
                return;
            }

            // 업데이트/설치 Activity가 결과 없이 죽었을 때의 상황을 처리합니다!
            proxyCallbacks.register();

            // 결제 서비스를 업데이트/설치하기 위해 Activity를 띄웁니다!
            client.purchaseClient.launchUpdateOrInstallFlow(activity, new ResultListener());
        }

        /**
         * Unregisters before forwarding, so the ProxyActivity being destroyed after a real result
         * does not also report USER_CANCELED.
         */
        private class ResultListener implements IapResultListener {
            @Override
            public void onResponse(IapResult result) {
                // 업데이트/설치 결과를 받았으므로 핸들러를 제거합니다!
                proxyCallbacks.unregister();

                listener.onResponse(result);
            }
        }
    }

    /**
     * Receives the outcome of connect() only; each operation's implementation decides from it
     * whether to call the PurchaseClient.
     */
    interface ResultCallback {

        void onResult(@NonNull IapResult result);

    }
}
