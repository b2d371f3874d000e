/*
 * Adapts a OneStoreClient to the IapService contract. Each query or purchase call builds a task
 * with IapTaskFactory, passing the current userId, and runs it through executeTask on the
 * IapTaskExecutor that startSetup creates. Results come back through callback objects that relay
 * them to the caller's listener via UiThreadHelper.runOnUiThread. The client reports purchase
 * changes to onPurchasesUpdated, which converts them into IapPurchaseResult lists for the stored
 * PurchasesUpdatedListener. startSetup must run before any task executes; after dispose,
 * task-based calls answer SERVICE_DISCONNECTED.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.UsageTracker;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.onestore.external.tasks.IapTaskFactory;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

public final class OneStoreIapServiceImpl extends OneStoreIapService implements OneStoreClient.PurchasesUpdatedListener {
    private static final String LOG_TAG = "OneStoreIapServiceImpl";

    @NonNull
    private final Context context;
    @NonNull
    private final OneStoreClient client;
    /**
     * Guards connected and userId in startSetup, dispose, setUserId and getUserId.
     */
    @NonNull
    private final Object lock = new Object();
    @Nullable
    private String userId;
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    @Nullable
    private IapTaskExecutor taskExecutor;
    /**
     * Set true only in startSetup, after the executor exists, and false in dispose; executeTask
     * checks it before running any task.
     */
    private boolean connected;

    OneStoreIapServiceImpl(@NonNull Context context, @NonNull String appKey, @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener, @NonNull ServiceZone serviceZone) {
        this.context = context;
        // The client is built with this object as its purchases-updated listener, so client
        // purchase events arrive at onPurchasesUpdated below.
        this.client = createClient(context, appKey, serviceZone);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @NonNull
    private OneStoreClient createClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        return new OneStoreClient.ClientBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchasesUpdatedListener(this)
                .build();
    }

    /**
     * Reads the listener field only when the posted runnable runs. If dispose nulls it in between,
     * the notification is dropped.
     */
    private void notifyPurchasesUpdated(@NonNull final List<IapPurchaseResult> purchaseResults) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    /**
     * Copies taskExecutor to a local first, so the null check and the execute call see the same
     * reference. When not connected or without an executor, the callback runs directly on the
     * calling thread with SERVICE_DISCONNECTED and a null value. Every callback must therefore
     * accept a null value.
     */
    private <T> void executeTask(@NonNull IapTask<T> task, @NonNull BiConsumer<IapResult, T> callback) {
        IapTaskExecutor executor = taskExecutor;
        if (connected && executor != null) {
            executor.execute(task, callback);
        } else {
            callback.accept(IapResults.SERVICE_DISCONNECTED, null);
        }
    }

    /**
     * The setup task receives the SetupFinishedListener directly, so its BiConsumer outcome is
     * ignored here.
     */
    @NonNull
    private static BiConsumer<IapResult, Void> emptyCallback() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void value) {
                // do nothing
            }
        };
    }

    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener setupFinishedListener) {
        IapLog.d(LOG_TAG, "Start setup the OneStore external payment service.\n- appKey: " + client.getAppKey() + "\n- serviceZone: " + client.getServiceZone());

        Validate.runningOnUiThread("OneStoreIapService#startSetup() method should be called from the UI thread");

        // Runs the setup task directly rather than through executeTask. At this point connected is
        // still false, and executeTask would reject the task.
        IapTaskFactory.create(client)
                .setup(userId, setupFinishedListener)
                .execute(emptyCallback());

        // The executor is created before connected is set, so executeTask does not see connected
        // as true with a null executor from this path.
        taskExecutor = new IapTaskExecutor();
        synchronized (lock) {
            connected = true;
        }

        UsageTracker.trackVersion(context, "iap-onestore-v16");
    }

    @Override
    public void dispose() {
        IapLog.d(LOG_TAG, "dispose");

        Validate.runningOnUiThread("OneStoreIapService#dispose() method should be called from the UI thread");

        // Clearing connected first makes later executeTask calls answer SERVICE_DISCONNECTED
        // before the executor is shut down and cleared.
        synchronized (lock) {
            connected = false;
            userId = null;
        }

        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        purchasesUpdatedListener = null;

        client.dispose();
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLog.d(LOG_TAG, "setUserId : [" + userId + "]");

            // Skips the assignment when the id is unchanged; TextUtils.equals treats two nulls as
            // equal.
            if (TextUtils.equals(this.userId, userId)) {
                return;
            }
            this.userId = userId;
        }
    }

    @Nullable
    @Override
    public String getUserId() {
        IapLog.d(LOG_TAG, "getUserId");

        synchronized (lock) {
            return this.userId;
        }
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull IapService.ProductDetailsResponseListener listener) {
        IapLog.d(LOG_TAG, "queryProductDetails");

        // userId is read now and passed to the task as a value, so a later setUserId call does not
        // change a task that already exists.
        IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> task = IapTaskFactory.create(client)
                .queryProductDetails(userId);
        BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>> callback = new ProductDetailsCallback(this, listener);
        executeTask(task, callback);
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(LOG_TAG, "launchPurchaseFlow : " + params);

        IapTask<Void> task = IapTaskFactory.create(client)
                .purchase(activity, userId, params);
        // Failures, including SERVICE_DISCONNECTED from executeTask, are not returned to a direct
        // caller. They reach the purchases-updated listener as a one-element IapPurchaseResult
        // list.
        BiConsumer<IapResult, Void> callback = new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void value) {
                if (result.isSuccess()) {
                    // 주문 성공은 응답 결과로 처리하지 않습니다.
                    return;
                }
                notifyPurchasesUpdated(Collections.singletonList(new IapPurchaseResult(result)));
            }
        };
        executeTask(task, callback);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        // Defaults to querying this store only, via setQueryAllStores(false).
        queryConsumablePurchases(activity, new IapQueryPurchasesParams.Builder().setQueryAllStores(false).build(), listener);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params, @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(LOG_TAG, "queryConsumablePurchases");

        IapTask<List<IapPurchase>> task = IapTaskFactory.create(client)
                .queryConsumablePurchases(userId, params.isQueryAllStores());
        BiConsumer<IapResult, List<IapPurchase>> callback = new ConsumablePurchasesCallback(this, listener);
        executeTask(task, callback);
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.d(LOG_TAG, "queryActivatedPurchases");

        // This overload without params always answers FEATURE_NOT_SUPPORTED with a null list. The
        // params overload below runs a query task.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params, @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(LOG_TAG, "queryActivatedPurchases");

        IapTask<List<IapPurchase>> task = IapTaskFactory.create(client)
                .queryActivatedPurchases(userId, params.isQueryAllStores());
        BiConsumer<IapResult, List<IapPurchase>> callback = new ActivatedPurchasesCallback(this, listener);
        executeTask(task, callback);
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpiredSubscriptions, @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.d(LOG_TAG, "querySubscriptionsStatus");

        // 구독 상태 조회는 지원하지 않습니다.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull IapResult result, @Nullable List<OneStoreClient.UpdatedPurchase> purchases) {
        IapLog.d(LOG_TAG, "Purchases updated.\n- code: " + result.getCode() + "\n- message: " + result.getMessage() + "\n- purchases: " + purchases);

        // The raw client result and possibly null purchases are converted by an update task that
        // also goes through executeTask. After dispose, such events get SERVICE_DISCONNECTED and
        // are dropped.
        IapTask<List<IapPurchaseResult>> task = IapTaskFactory.create(client)
                .updatePurchases(userId, result, purchases);
        BiConsumer<IapResult, List<IapPurchaseResult>> callback = new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(@NonNull IapResult result, @Nullable List<IapPurchaseResult> value) {
                // A null or empty list produces no notification; every failure from executeTask
                // arrives with a null list.
                if (value != null && !value.isEmpty()) {
                    notifyPurchasesUpdated(value);
                }
            }
        };
        executeTask(task, callback);
    }
}
