/*
 * Adapts a billing client to the IapService contract: most operations are built as an IapTask by
 * IapTaskFactory and run through executeTask, which forwards them to the task executor only after
 * startSetup has created the executor and set the connected flag. Until then, and after dispose,
 * each task's callback instead receives SERVICE_DISCONNECTED with null data on the calling thread.
 * Query results pass through small callback classes that repost them to the UI thread. Purchase
 * updates from the client come back into onUpdatedPurchases, where a task turns them into
 * IapPurchaseResult lists that are posted to the purchases-updated listener. The user ID and the
 * connected flag are the shared state, both written under one lock, and a stored ID is sent to the
 * client as a login task once the service is connected.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.onestore.v19.tasks.IapTaskFactory;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * IAP 서비스의 구현체은 클래스입니다.
 *
 * The IAPService implementation class.
 */
final class OneStoreIapServiceImpl extends OneStoreIapService implements OneStoreClient.UpdatedPurchasesListener {
    private static final String TAG = "OneStoreIapServiceImpl";

    /**
     * 결제 SDK 클라이언트
     * <p>
     * Billing client
     */
    @NonNull
    private final OneStoreClient iapClient;

    /**
     * Kept only for the usage audit in startSetup; the client is built from the constructor
     * argument directly.
     */
    @NonNull
    private final Context context;

    /**
     * 결제 상태 변경 수신자
     * <p>
     * Purchases updated listener
     */
    @NonNull
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * 결제 설정 완료 유무값입니다.
     * <p>
     * 결제 SDK 는 메소드 실행 전에 전체 초기화가 완료되어야만 합니다.
     * <p>
     * The flag value of whether setup is done or not.
     * The payment SDK must be fully initialized before the method execution.
     */
    private boolean connected;

    /**
     * Created in startSetup, then shut down and cleared in dispose; while it is null, executeTask
     * rejects every task as disconnected.
     */
    @Nullable
    private IapTaskExecutor taskExecutor;

    /**
     * 플레이어 ID
     * <p>
     * User ID
     */
    @Nullable
    private String userId;

    /**
     * Guards the writes to connected and userId in startSetup, dispose and setUserId, and the read
     * in getUserId.
     */
    @NonNull
    private final Object lock = new Object();

    OneStoreIapServiceImpl(@NonNull Context context, @NonNull String appKey,
                           @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener, @NonNull ServiceZone serviceZone) {
        this.context = context;
        this.iapClient = createIapClient(context, appKey, serviceZone);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @NonNull
    private OneStoreClient createIapClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        // This instance is passed to the builder as the UpdatedPurchasesListener, so purchase
        // updates from the client arrive in onUpdatedPurchases(IapResult, List).
        return new OneStoreClient.Builder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchasesUpdatedListener(this)
                .build();
    }

    /**
     * Sends the ID to the client as a login task. The empty callback drops the outcome, so a login
     * that fails or is rejected as disconnected is not reported anywhere.
     */
    private void applyUserId(@NonNull String userId) {
        IapTask<Void> task = IapTaskFactory.create(iapClient).login(userId);
        executeTask(task, emptyCallback());
    }

    /**
     * <p>
     * 결제 SDK 가 초기화 완료 되고 결제 설정이 완료된 상태에서 작업 가능한 API 를 실행합니다.
     * </p>
     * <p>
     * 결제 설정이 완료되지 않은 상태이면 작업을 수행하지 않고 실패 콜백 결과를 반환합니다.
     * </p>
     * <p>
     * 일반적인 API 요청 작업을 실행합니다.
     * </p>
     * <p>
     * Execute the API operation that can be operated after the payment SDK initialization is complete and the payment setting is completed.
     * </p>
     * <p>
     * If the payment setup is not completed, the operation is not performed and a failure callback result is returned.
     * <p>
     * Run normal API request operations.
     *
     * @param task          작업 정보<br>Task information.
     * @param biconsumer 콜백 리스너<br>Callback listener.
     * @param <T>        데이터 타입<br>Data type.
     */
    private <T> void executeTask(@NonNull IapTask<T> task, @NonNull BiConsumer<IapResult, T> biconsumer) {
        // The executor is copied to a local so that the reference that passed the null check is
        // the one used, even if dispose clears the field in between.
        IapTaskExecutor executor;
        if (connected && (executor = taskExecutor) != null) {
            executor.execute(task, biconsumer);
        } else {
            // Rejected tasks never run, and the callback is invoked synchronously on the caller's
            // thread with null data, so every callback passed here must accept a null second
            // argument.
            biconsumer.accept(IapResults.SERVICE_DISCONNECTED, null);
        }
    }

    /**
     * Returns a new no-op callback on each call, used for the tasks whose result nothing here
     * needs, namely setup and login.
     */
    @NonNull
    private static BiConsumer<IapResult, Void> emptyCallback() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult iapResult, Void aVoid) {
            }
        };
    }

    /**
     * Reposts to the UI thread, so the listener runs there whichever thread delivered the task
     * result.
     */
    private void notifyPurchasesUpdated(@NonNull final List<IapPurchaseResult> purchaseResults) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
            }
        });
    }

    @UiThread
    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore v19 billing service.\n- appKey: " + iapClient.getAppKey() + "\n- serviceZone: " + iapClient.getServiceZone());

        Validate.runningOnUiThread("OneStoreIapService#startSetup() method should be called from the UI thread");

        IapTask<Void> task = IapTaskFactory.create(iapClient)
                .setup(userId, listener);
        // The setup task is executed directly rather than through executeTask, because at this
        // point there is no executor and connected is still false, so executeTask would reject it
        // as disconnected. Its result goes to the no-op callback, while the listener is handed to
        // the task itself.
        task.execute(emptyCallback());

        // Created before connected is set, so any task passed to executeTask after the flag flips
        // finds an executor.
        taskExecutor = new IapTaskExecutor();

        synchronized (lock) {
            connected = true;

            // An ID stored by setUserId before setup was not sent then, because the service was
            // disconnected, so it is applied here once connected is true.
            if (userId != null) {
                applyUserId(userId);
            }
        }

        // Report the use of this service to the audit module.
        SdkUsageAudit.logUsage(context, "iap-onestore-v19");
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the OneStore v19 billing service.");

        Validate.runningOnUiThread("OneStoreIapService#dispose() method should be called from the UI thread");

        // Clearing the flag makes later executeTask calls report SERVICE_DISCONNECTED. The user ID
        // is cleared too, so a later startSetup does not log in with it again.
        synchronized (lock) {
            connected = false;
            userId = null;
        }
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        // The client is disposed last, after the executor is gone and no new task can reach it.
        iapClient.dispose();
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLog.d(TAG, "setUserId : [" + userId + "]");
            // TextUtils.equals treats two nulls as equal, so setting the same ID again, or setting
            // null when none is set, returns early without a second login.
            if (TextUtils.equals(this.userId, userId)) {
                return;
            }
            this.userId = userId;
            // Only a non-empty ID is sent, and only while connected; otherwise it is just stored
            // for startSetup to apply. Clearing the ID to null or empty sends nothing to the
            // client.
            if (connected && !TextUtils.isEmpty(userId)) {
                applyUserId(this.userId);
            }
        }
    }

    @Nullable
    @Override
    public String getUserId() {
        IapLog.d(TAG, "getUserId");

        synchronized (lock) {
            return this.userId;
        }
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // The pair's first list holds product details and its second holds the products that
        // ProductDetailsRunnable passes on as invalid.
        final IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> task =
                IapTaskFactory.create(iapClient).queryProductDetails(getUserId());

        executeTask(task, new ProductDetailsCallback(this, listener));
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        // The ID is read once into a local, so the task is built with the value current at launch.
        final String userId = this.userId;
        IapTask<Void> task = IapTaskFactory
                .create(iapClient)
                .launchPurchaseFlow(activity, params, userId);

        // On success nothing is reported from here. A failure, including SERVICE_DISCONNECTED, is
        // wrapped in one IapPurchaseResult and delivered to the purchases-updated listener on the
        // UI thread.
        executeTask(task, new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(@NonNull IapResult result, Void unused) {
                if (result.isSuccess()) {
                    return;
                }

                // Notify payment failure.
                IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                notifyPurchasesUpdated(Collections.singletonList(purchaseResult));
            }
        });
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        // The short form queries only the current store by setting queryAllStores to false.
        queryConsumablePurchases(activity, new IapQueryPurchasesParams.Builder().setQueryAllStores(false).build(), listener);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params, @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        String userId = this.userId;
        executeTask(IapTaskFactory.create(iapClient)
                .queryConsumablePurchases(userId, params.isQueryAllStores()), new ConsumablePurchasesCallback(this, listener));
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");
        // This form is not supported: no task runs, and the listener always gets
        // FEATURE_NOT_SUPPORTED with a null list on the UI thread. Only the overload that takes
        // IapQueryPurchasesParams queries the client.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params, @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");
        String userId = this.userId;
        executeTask(IapTaskFactory.create(iapClient).queryActivatedPurchases(userId, params.isQueryAllStores()), new ActivatedPurchasesCallback(this, listener));
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpiredSubscriptions, @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.d(TAG, "querySubscriptionsStatus");
        // Subscription status is never queried; the listener always receives FEATURE_NOT_SUPPORTED
        // with a null result on the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void onUpdatedPurchases(@NonNull IapResult result, @Nullable final List<OneStoreClient.UpdatedPurchase> updatedPurchaseList) {
        IapLog.d(TAG, "Purchases updated." +
                "\n- code: " + result.getCode() +
                "\n- message: " + result.getMessage() +
                "\n- purchases: " + updatedPurchaseList);

        final String userId = this.userId;
        // A task converts the raw client result and list, which may be null, into
        // IapPurchaseResult entries for the current user ID.
        IapTask<List<IapPurchaseResult>> task = IapTaskFactory.create(iapClient)
                .processUpdatedPurchases(result, updatedPurchaseList, userId);
        executeTask(task, new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(@NonNull IapResult result, @Nullable List<IapPurchaseResult> purchaseResults) {
                // The listener always receives at least one entry. A null or empty list, as when
                // the service is disconnected and the task does not run, becomes a single
                // IapPurchaseResult that carries the task's result and no purchase.
                if (purchaseResults == null || purchaseResults.isEmpty()) {
                    purchaseResults = Collections.singletonList(new IapPurchaseResult(result, null));
                }
                notifyPurchasesUpdated(purchaseResults);
            }
        });
    }

    @Override
    void launchLoginFlow(@NonNull final Activity activity, @NonNull final OneStoreIapService.LoginFlowListener listener) {
        IapLog.d(TAG, "Launch the login flow");

        String userId = this.userId;
        IapTask<Void> task = IapTaskFactory.create(iapClient).launchFlow(activity, userId);
        // The login listener is called directly from the task callback, not reposted to the UI
        // thread. When the service is disconnected, it is called synchronously with
        // SERVICE_DISCONNECTED.
        executeTask(task, new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult iapResult, Void unused) {
                listener.onResult(iapResult);
            }
        });
    }

    /**
     * Same contract as the login flow, for the update or install flow.
     */
    @Override
    void launchUpdateOrInstallFlow(@NonNull final Activity activity, @NonNull final OneStoreIapService.UpdateFlowListener listener) {
        IapLog.d(TAG, "Launch the update or install flow");

        String userId = this.userId;
        IapTask<Void> task = IapTaskFactory.create(iapClient).launchUpdateOrInstallFlow(activity, userId);

        // As with the login flow, the result reaches the listener without a repost to the UI
        // thread.
        executeTask(task, new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult iapResult, Void unused) {
                listener.onResult(iapResult);
            }
        });
    }
}
