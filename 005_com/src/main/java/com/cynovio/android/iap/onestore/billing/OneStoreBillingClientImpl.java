/*
 * Wraps the store's purchase and sign-in clients so that every operation first makes sure a
 * service connection exists and then calls the SDK. Each async method passes a ResultCallback to
 * startServiceConnection, which posts a StartConnectionRunnable to the UI thread. That runnable
 * runs connect, which moves connectionState from 0 to 1 to 2 and reports through
 * SetupFinishedForwarder to the callback. The callback then checks for a failed connection and a
 * null purchaseClient before calling the SDK. The blocking variants must run off the UI thread and
 * wait on an AsyncResultHolder that the matching async variant fills. startSetup must come first
 * because it creates the clients; dispose sets state 3 and drops the purchase client.
 */
package com.cynovio.android.iap.onestore.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.auth.GaaSignInClient;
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
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * 원스토어 인앱 결제 API와 통신하기 위한 주요 인터페이스이다.<br>
 * 내부적으로 IAP 상태에 대하여 잘 알고 있으며, 클라이언트가 이러한 상태를 수동으로 관리할 필요가 없다.
 *
 * @hide
 */
final class OneStoreBillingClientImpl implements BillingClient, PurchasesUpdatedListener {
    /**
     * 로그 테그명.
     */
    private static final String TAG = "OneStoreBillingClientImpl";

    /**
     * 애플리케이션 컨텍스트.
     */
    @NonNull
    private final Context appContext;
    /**
     * 원스토어 인앱 결제 에이전트.
     */
    @Nullable
    PurchaseClient purchaseClient;
    /**
     * 원스토어 로그인 클라이언트.
     */
    @Nullable
    GaaSignInClient signInClient;

    /**
     * 현재 서비스 연결 상태. (0: DISCONNECTED, 1: CONNECTING, 2: CONNECTED, 3: CLOSED)
     */
    private int connectionState = 0;
    /**
     * 구매 결과 수신 리스너.
     */
    @Nullable
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * 현재 열려있는 액티비티에 대한 라이프 사이클 콜백 객체.
     */
    @NonNull
    private final ProxyActivityLifecycleCallbacks proxyCallbacks = new ProxyActivityLifecycleCallbacks() {
        // Reached when a ProxyActivity is destroyed while finishing and the flag set at its
        // creation is still true, which means the purchase flow ended without a result reaching
        // onPurchasesUpdated.
        @Override
        void notifyCancelled() {
            // With no listener set, the cancellation is dropped rather than queued.
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponses.USER_CANCELED, null);
            }
        }
    };

    /**
     * 원스토어 스토어 결제 API와 통신하기 위한 인스턴스를 초기화한다.
     *
     * @param appContext 애플리케이션 콘텍스트
     */
    OneStoreBillingClientImpl(@NonNull Context appContext) {
        // Only the application context is kept, so the client never holds on to a short-lived
        // Activity or Service context it was built from.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Always hops to the UI thread because connect asserts it runs there; the callback therefore
     * runs on the UI thread once connect reports a result.
     */
    @AnyThread
    private void startServiceConnection(@NonNull ResultCallback executeOnSuccess) {
        log("Start service connection.");
        // Each call posts its own runnable, so several operations started together each pass
        // through connect, and the connection state keeps them from opening more than one
        // connection.
        UiThreadHelper.runOnUiThread(new StartConnectionRunnable(this, executeOnSuccess));
    }

    /**
     * 연결 상태를 문자열로 변환한다.
     *
     * @param connectionState 연결 상태
     * @return 문자열
     */
    @NonNull
    private String connectionStateToString(int connectionState) {
        // Used only to build log text; a value outside 0..3 throws here, inside connect, before
        // the switch is reached.
        switch (connectionState) {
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

    @Override
    @NonNull
    public String getApiVersion() {
        // A fixed string; it does not depend on the SDK in use.
        return "21.00.01";
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void startSetup(@NonNull BillingSetupListener listener) {
        log("Starting setup.");
        // Must be called on the UI thread, because it writes the client fields and the state that
        // connect later reads there.
        Validate.runningOnUiThread();

        // 클라이언트 생성.
        purchaseClient = createPurchaseClient(appContext);
        // Both clients are rebuilt on every setup, and the state is reset to 0 after this, so the
        // next connect always starts a fresh connection.
        signInClient = createSignInClient(appContext);

        // 연결 상태 초기화. (DISCONNECTED)
        connectionState = 0;

        // 서비스 연결 시작.
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                // The setup result comes straight from connect, so a success here means
                // connectionState is already 2.
                listener.onSetupFinished(result);
            }
        });
    }

    @Override
    @WorkerThread
    @NonNull
    public List<ProductDetail> queryProductDetails(@NonNull final ProductDetailsParams params) throws BillingException, InterruptedException {
        // Rejects the UI thread, because holder.get blocks while the connection step must run on
        // that same thread and could never finish.
        Validate.runningNotOnUiThread();
        final AsyncResultHolder<List<ProductDetail>> holder = new AsyncResultHolder<>();
        queryProductDetailsAsync(params, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult result, @Nullable List<ProductDetail> productDetails) {
                holder.set(result, productDetails);
            }
        });
        // When the SDK delivers a null list, and on every path where the async variant hands back
        // null, the call ends in a BillingException with ERROR.
        List<ProductDetail> productDetails = holder.get();
        if (productDetails != null) {
            return productDetails;
        }
        throw new BillingException(BillingResponses.ERROR);
    }

    @Override
    public void queryProductDetailsAsync(@NonNull final ProductDetailsParams params, @NonNull final ProductDetailsListener listener) {
        // Failed connection results are forwarded unchanged; a missing purchaseClient, because
        // setup never ran or dispose already ran, becomes SERVICE_UNAVAILABLE.
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                // 연결 실패.
                if (result.isFailure()) {
                    listener.onProductDetailsResponse(result, null);
                    return;
                }

                // 클라이언트 오류.
                if (purchaseClient == null) {
                    listener.onProductDetailsResponse(BillingResponses.SERVICE_UNAVAILABLE, null);
                    return;
                }

                // 상품 정보 질의.
                purchaseClient.queryProductDetailsAsync(params, listener);
            }
        });
    }

    @Override
    @WorkerThread
    @NonNull
    public List<PurchaseData> queryPurchases(@NonNull String productType) throws BillingException, InterruptedException {
        // Same blocking pattern as queryProductDetails: the async variant fills the holder, and a
        // null purchase list becomes a BillingException.
        Validate.runningNotOnUiThread();
        final AsyncResultHolder<List<PurchaseData>> holder = new AsyncResultHolder<>();
        queryPurchasesAsync(productType, new QueryPurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult result, @Nullable List<PurchaseData> purchases) {
                holder.set(result, purchases);
            }
        });
        List<PurchaseData> purchases = holder.get();
        if (purchases != null) {
            return purchases;
        }
        throw new BillingException(BillingResponses.ERROR);
    }

    @Override
    public void queryPurchasesAsync(@NonNull final String productType, @NonNull final QueryPurchasesListener listener) {
        // Failures are reported exactly as in queryProductDetailsAsync, and on success the SDK
        // delivers the result to the caller's listener directly.
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                // 연결 실패.
                if (result.isFailure()) {
                    listener.onPurchasesResponse(result, null);
                    return;
                }

                // 클라이언트 오류.
                if (purchaseClient == null) {
                    listener.onPurchasesResponse(BillingResponses.SERVICE_UNAVAILABLE, null);
                    return;
                }

                purchaseClient.queryPurchasesAsync(productType, listener);
            }
        });
    }

    @Override
    public void dispose() {
        // Must run on the UI thread, for the same reason as startSetup.
        log("Disposing the billing client.");
        Validate.runningOnUiThread();
        // CLOSED
        connectionState = 3;
        if (purchaseClient != null) {
            // State 3 is set before the connection is ended, and nulling purchaseClient afterwards
            // makes connect answer SERVICE_UNAVAILABLE instead of reaching its invalid-state
            // branch.
            purchaseClient.endConnection();
        }
        purchaseClient = null;
    }

    @Override
    public void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener) {
        // Passing null clears the listener, after which purchase results and cancellations are
        // silently discarded.
        purchasesUpdatedListener = listener;
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final PurchaseFlowParams params) {
        // Unlike the query methods, every outcome, failures included, goes to the shared purchases
        // listener rather than to a per-call listener; on success the proxy lifecycle callbacks
        // are registered before the flow starts, so a ProxyActivity closed by the user is caught.
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                // 연결 실패.
                if (result.isFailure()) {
                    if (purchasesUpdatedListener != null) {
                        purchasesUpdatedListener.onPurchasesUpdated(result, null);
                    }
                    return;
                }

                // 클라이언트 오류.
                if (purchaseClient == null) {
                    if (purchasesUpdatedListener != null) {
                        purchasesUpdatedListener.onPurchasesUpdated(BillingResponses.SERVICE_UNAVAILABLE, null);
                    }
                    return;
                }

                // 구매에 앞서, 라이프 사이클 리스너 등록.
                proxyCallbacks.register();

                // 구매 처리 실행.
                purchaseClient.launchPurchaseFlow(activity, params);
            }
        });
    }

    @Override
    @WorkerThread
    public void signIn(@NonNull Activity activity) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // The holder is typed Void, so only the wait and any exception from it matter; the result
        // body is never read.
        AsyncResultHolder<Void> waiter = new AsyncResultHolder<>();
        signInAsync(activity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                waiter.set(result, null);
            }
        });
        waiter.get();  // 결과 반환을 대기한다. ( BillingResult는 사용하지 않고 null만 반환하고 익셉션만 처리토록 한다. )
    }

    @Override
    public void updateOrInstallAsync(@NonNull final Activity activity, @NonNull final IapResultListener listener) {
        // UpdateOrInstallCallback treats a successful connection as nothing to do, and starts the
        // update or install flow only when the connection failed.
        startServiceConnection(new UpdateOrInstallCallback(this, listener, activity));
    }

    @Override
    @WorkerThread
    public void updateOrInstall(@NonNull Activity activity) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // Same waiting pattern as signIn, applied to the update or install flow.
        AsyncResultHolder<Void> waiter = new AsyncResultHolder<>();
        updateOrInstallAsync(activity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                waiter.set(result, null);
            }
        });
        waiter.get();  // 결과 반환을 대기한다. ( BillingResult는 사용하지 않고 null만 반환하고 익셉션만 처리토록 한다. )
    }

    @Override
    public void signInAsync(@NonNull final Activity activity, @NonNull final IapResultListener listener) {
        // SignInCallback adds one more check, answering FEATURE_NOT_SUPPORTED when signInClient is
        // null, before it registers its lifecycle callbacks and starts the sign-in flow.
        startServiceConnection(new SignInCallback(this, listener, activity));
    }

    /**
     * 원스토어 결제 클라이언트를 생성한다.
     *
     * @param ctx 애플리케이션 콘텍스트
     * @return 원스토어 결제 클라이언트
     */
    @VisibleForTesting
    @NonNull
    PurchaseClient createPurchaseClient(@NonNull Context ctx) {
        // Registers this object as the SDK's purchases listener, so the results of
        // launchPurchaseFlow arrive in onPurchasesUpdated below.
        return PurchaseClient.newBuilder(ctx).setListener(this).build();
    }

    /**
     * 원스토어 로그인 클라이언트를 생성한다.
     *
     * @param ctx 애플리케이션 콘텍스트
     * @return 로그인 클라이언트
     */
    @VisibleForTesting
    @NonNull
    GaaSignInClient createSignInClient(@NonNull Context ctx) {
        // Package-private and marked for testing, so a test subclass can return its own sign-in
        // client.
        return GaaSignInClient.getClient(ctx);
    }

    @Override
    public void onPurchasesUpdated(IapResult result, @Nullable List<PurchaseData> purchases) {
        // Called by the SDK when a purchase flow ends.
        log("Purchases updated.");

        // 라이프사이클 리스너 등록 해제.
        proxyCallbacks.unregister();

        // 상위에 구매 결과 전달.
        if (purchasesUpdatedListener != null) {
            // The lifecycle callbacks are unregistered first, so a ProxyActivity destroyed after a
            // real result cannot also report USER_CANCELED.
            purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        }
    }

    @Override
    @WorkerThread
    @NonNull
    public PurchaseData acknowledgePurchase(@NonNull AcknowledgeParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // Same blocking pattern: a null PurchaseData from the acknowledge path ends in a
        // BillingException with ERROR.
        final AsyncResultHolder<PurchaseData> holder = new AsyncResultHolder<>();
        acknowledgePurchaseAsync(params, new AcknowledgeListener() {
            @Override
            public void onAcknowledgeResponse(IapResult result, @Nullable PurchaseData purchaseData) {
                holder.set(result, purchaseData);
            }
        });
        PurchaseData purchaseData = holder.get();
        if (purchaseData != null) {
            return purchaseData;
        }
        throw new BillingException(BillingResponses.ERROR);
    }

    @Override
    public void acknowledgePurchaseAsync(@NonNull final AcknowledgeParams params, @NonNull final AcknowledgeListener listener) {
        // Connection failures and a missing client are reported with null purchase data, as in the
        // query methods.
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                // 연결 실패.
                if (result.isFailure()) {
                    listener.onAcknowledgeResponse(result, null);
                    return;
                }

                // 클라이언트 오류.
                if (purchaseClient == null) {
                    listener.onAcknowledgeResponse(BillingResponses.SERVICE_UNAVAILABLE, null);
                    return;
                }

                purchaseClient.acknowledgeAsync(params, listener);
            }
        });
    }

    @Override
    @WorkerThread
    @NonNull
    public PurchaseData consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // Same blocking pattern as acknowledgePurchase, built on consumePurchaseAsync.
        final AsyncResultHolder<PurchaseData> holder = new AsyncResultHolder<>();
        consumePurchaseAsync(params, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult result, @Nullable PurchaseData purchaseData) {
                holder.set(result, purchaseData);
            }
        });
        PurchaseData purchaseData = holder.get();
        if (purchaseData != null) {
            return purchaseData;
        }
        throw new BillingException(BillingResponses.ERROR);
    }

    @Override
    public void consumePurchaseAsync(@NonNull final ConsumeParams params, @NonNull final ConsumeListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(@NonNull IapResult result) {
                // 연결 실패.
                if (result.isFailure()) {
                    // Unlike the other operations, failures here still return the purchase data
                    // taken from params, not null.
                    listener.onConsumeResponse(result, params.getPurchaseData());
                    return;
                }

                // 클라이언트 오류.
                if (purchaseClient == null) {
                    listener.onConsumeResponse(BillingResponses.SERVICE_UNAVAILABLE, params.getPurchaseData());
                    return;
                }

                purchaseClient.consumeAsync(params, listener);
            }
        });
    }

    /**
     * 서비스 연결 콜백.
     * 서비스 접속 완료 후, 추가 작업을 수행하기 위해 사용이 된다.
     */
    interface ResultCallback {
        /**
         * 수신 콜백.
         *
         * @param result 결과 정보
         */
        void onResult(@NonNull IapResult result);
    }

    /**
     * The body is empty, so messages are discarded, yet callers still build them, including the
     * connectionStateToString call in connect.
     */
    @SuppressLint("LongLogTag")
    private static void log(@NonNull String message) {
    }

    /**
     * 서비스 연결을 시도한다.
     * 연결 결과는 리스너로 전달된다.
     *
     * @param listener 연결 상태 수신 리스너
     */
    @UiThread
    void connect(@NonNull final PurchaseClientStateListener listener) {
        // The state checks and changes below are not synchronized, so they rely on every call
        // arriving on the UI thread.
        Validate.runningOnUiThread();

        // 연결 상태를 체크한다.
        log("Current connection state: " + connectionStateToString(connectionState));

        // PurchaseClient 가 생성되지 않았다면, 라이브러리에 문제가 생긴것이다.
        if (purchaseClient == null) {
            // Covers both a client that was never set up and one that was disposed; dispose always
            // nulls purchaseClient, so state 3 does not reach the switch from that path.
            listener.onSetupFinished(BillingResponses.SERVICE_UNAVAILABLE);
            return;
        }

        // 연결 상태 체크.
        switch (connectionState) {
            case 0: {
                // 연결되지 않음. ( 연결 시작 )
                log("Try connecting to a billing service.");
                // Set to CONNECTING before startConnection, so a caller arriving meanwhile takes
                // the waiting branch instead of opening a second connection.
                connectionState = 1;
                purchaseClient.startConnection(new PurchaseClientStateListener() {
                    @Override
                    public void onSetupFinished(IapResult result) {
                        log("Billing setup is finished. Response code: " + result.getResponseCode());
                        // 연결이 성공이면 실행한다.
                        if (BillingResultUtils.isSuccess(result)) {
                            log("Billing service connection succeeded.");
                            // 연결 상태 저장. (CONNECTED)
                            connectionState = 2;
                        } else {
                            log("Billing service connection failed.");
                            connectionState = 0;
                        }
                        listener.onSetupFinished(result);
                    }

                    @Override
                    public void onServiceDisconnected() {
                        // A dropped service puts the state back to 0, so the next operation
                        // reconnects; the listener passed from SetupFinishedForwarder ignores this
                        // call.
                        log("Billing service has been disconnected.");
                        // 연결되지 않은 상태로 변경.
                        connectionState = 0;
                        listener.onServiceDisconnected();
                    }
                });
                break;
            }
            case 1: {
                // 연결 중인 경우, 일정 시간 후, 다시 연결 시도하도록 한다.
                log("Billing service is connecting.");
                // Checks again every 10 ms on the UI thread, with no limit, until the state leaves
                // CONNECTING; for example, a connection that takes 200 ms is checked about 20
                // times, then ends in the connected or the new-connection branch.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(listener);
                    }
                }, 10L);
                break;
            }
            case 2: {
                // 연결되어 있는 경우.
                log("Billing service is already connected.");
                // Already connected: OK is reported at once, with no SDK call.
                listener.onSetupFinished(BillingResponses.OK);
                break;
            }
            // Reached only when purchaseClient is non-null while the state is outside 0..2.
            default: {
                // 연결 상태가 이상한 경우. ( 예상치 못한 에러 )
                throw new IllegalStateException("Invalid connection state.");
            }
        }
    }

    /**
     * 메인 스레드에서 수행되도록 한다.
     *
     * @param runnable      수행할 작업
     * @param delayInMillis 지연 시간
     */
    void postDelayed(@NonNull final Runnable runnable, long delayInMillis) {
        // Package-private, so the delay used by connect can be replaced when the class is
        // subclassed.
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayInMillis);
    }
}
