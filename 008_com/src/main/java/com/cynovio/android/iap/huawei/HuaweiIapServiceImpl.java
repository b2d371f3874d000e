/*
 * Wraps a Huawei billing client behind the generic IAP service, turning each request into a task
 * from HuaweiTaskFactory and handing results back to app listeners on the UI thread. The
 * constructor builds the client and registers this object for its purchase updates. startSetup
 * runs the setup task, creates the task executor and marks the service connected; dispose undoes
 * all of that. Until startSetup and after dispose, every request is answered at once with
 * SERVICE_DISCONNECTED. The current user id, captured when each request is made, goes into every
 * task, and setting a new one while connected starts a purchase sync.
 */
package com.cynovio.android.iap.huawei;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.huawei.tasks.HuaweiTaskFactory;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;

/**
 * Implementation of {@link HuaweiIapService}.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
final class HuaweiIapServiceImpl extends HuaweiIapService implements HuaweiIapClient.PurchaseUpdatedListener {
    private static final String TAG = "HuaweiIapServiceImpl";

    // Guards connected and currentUserId in startSetup, dispose, setUserId and getUserId, so setup
    // and a concurrent setUserId agree on whether a sync is still needed.
    private final Object lock = new Object();

    private final @NonNull Context context;
    private final @NonNull HuaweiIapClient client;
    // Cleared in dispose. Notifications already posted to the UI thread check it when they run and
    // are dropped once it is null.
    private @Nullable PurchasesUpdatedListener purchasesUpdatedListener;

    // Stored even while disconnected, and then synced by startSetup once the service connects.
    private @Nullable String currentUserId;
    // Exists only between startSetup and dispose. executeTask treats a null value like a
    // disconnected service.
    private @Nullable IapTaskExecutor taskExecutor;
    private boolean connected;

    // Builds the client immediately, but the service stays unusable until startSetup sets
    // connected.
    HuaweiIapServiceImpl(@NonNull Context context, @NonNull String appKey, @NonNull PurchasesUpdatedListener purchasesUpdatedListener, @NonNull ServiceZone serviceZone) {
        this.context = context;
        this.client = createClient(context, appKey, serviceZone);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    // Registers this object as the purchase update listener, so client updates arrive in
    // onPurchaseUpdated.
    private @NonNull HuaweiIapClient createClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        return new HuaweiIapClient.Builder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchaseUpdatedListener(this)
                .build();
    }

    // Runs a sync task for the user and ignores its result. If the service is disconnected, the
    // no-op consumer simply swallows SERVICE_DISCONNECTED.
    private void restoreUserPurchases(@NonNull String userId) {
        executeTask(HuaweiTaskFactory.create(client)
                        .createSyncTask(userId)
                , ignoreResultConsumer());
    }

    // Posts delivery to the UI thread and reads the listener only when the runnable runs. The
    // single result is wrapped in a one-element list.
    private void notifyPurchaseUpdated(@NonNull final IapPurchaseResult result) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(Collections.singletonList(result));
                }
            }
        });
    }

    // Reads taskExecutor once into a local, so the null check and the execute call see the same
    // executor. When rejecting, the callback runs synchronously on the caller's thread with null
    // data, and the callback classes then move delivery to the UI thread.
    private <T> void executeTask(IapTask<T> task, BiConsumer<IapResult, T> callback) {
        IapTaskExecutor executor = taskExecutor;
        if (connected && executor != null) {
            executor.execute(task, callback);
        } else {
            callback.accept(IapResults.SERVICE_DISCONNECTED, null);
        }
    }

    @NonNull
    private static <T> BiConsumer<IapResult, T> ignoreResultConsumer() {
        return new BiConsumer<IapResult, T>() {
            @Override
            public void accept(IapResult result, T t) {
                // Does nothing
            }
        };
    }

    @Override
    public void startSetup(@NonNull SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the Huawei billing service.\n" +
                "- appKey: " + client.getAppKey() + "\n" +
                "- serviceZone: " + client.getServiceZone());

        Validate.runningOnUiThread("HuaweiIapService#startSetup() method should be called from the UI thread");

        // Runs the setup task through its own execute rather than executeTask, which would reject
        // it because connected is still false here. The task is given the listener so it can
        // report setup completion.
        String userId = currentUserId;
        HuaweiTaskFactory.create(client)
                .createSetupTask(userId, listener)
                .execute(ignoreResultConsumer());

        taskExecutor = new IapTaskExecutor();

        // Setting connected and checking the user id under one lock covers both orderings with
        // setUserId. If the id was set earlier, it was stored without a sync and is restored here;
        // if it is set later, setUserId sees connected and syncs itself.
        synchronized (lock) {
            connected = true;

            // If any user ID has been set, handle it now that the service is connected.
            if (currentUserId != null) {
                restoreUserPurchases(currentUserId);
            }
        }

        SdkUsageAudit.logUsage(context, "iap-huawei");
    }

    // Sets connected to false first, so new requests are rejected before the executor is shut down
    // and cleared. The listener is then dropped and the client disposed.
    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose");
        Validate.runningOnUiThread("HuaweiIapService#dispose() method should be called from the UI thread");

        synchronized (lock) {
            connected = false;
            currentUserId = null;
        }

        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        purchasesUpdatedListener = null;
        client.dispose();
    }

    // Compares with TextUtils.equals, so a repeated id (including null after null) returns without
    // another sync. A null or empty id is stored but never triggers a sync. For example, going
    // from "a" to "a" does nothing, and going from "a" to "" only stores "".
    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLog.d(TAG, "setUserId");

            if (TextUtils.equals(currentUserId, userId)) {
                return;
            }

            currentUserId = userId;

            if (connected && !TextUtil.isEmpty(userId)) {
                restoreUserPurchases(currentUserId);
            }
        }
    }

    @Override
    public @Nullable String getUserId() {
        synchronized (lock) {
            IapLog.d(TAG, "getUserId");

            return currentUserId;
        }
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // Captures the user id at call time, so a later setUserId does not affect this task. The
        // activity is not used.
        String userId = currentUserId;
        executeTask(HuaweiTaskFactory.create(client)
                        .createProductPairTask(userId)
                , new ProductDetailsCallback(this, listener));
    }

    // Only failures are reported from here, including SERVICE_DISCONNECTED. On success nothing is
    // sent from this callback; the listener learns of purchases through onPurchaseUpdated.
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams purchaseFlowParams) {
        IapLog.d(TAG, "Launch the purchase flow: " + purchaseFlowParams);

        String userId = currentUserId;
        executeTask(HuaweiTaskFactory.create(client)
                        .createLaunchPurchaseFlowTask(activity, purchaseFlowParams, userId)
                , new BiConsumer<IapResult, Void>() {
                    @Override
                    public void accept(@NonNull IapResult result, Void v) {
                        if (result.isFailure()) {
                            IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                            notifyPurchaseUpdated(purchaseResult);
                        }
                    }
                });
    }

    // Called by the client for each purchase update. The update task turns the raw result and
    // purchase into an IapPurchase, and every outcome, failure or disconnection included, is
    // forwarded to the listener as a single IapPurchaseResult.
    @Override
    public void onPurchaseUpdated(@NonNull IapResult result, @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchase) {
        IapLog.d(TAG, "Purchases updated.\n" +
                "- code: " + result.getCode() + "\n" +
                "- message: " + result.getMessage() + "\n" +
                "- purchase: " + updatedPurchase);

        String userId = currentUserId;
        executeTask(HuaweiTaskFactory.create(client)
                        .createPurchaseUpdateTask(result, updatedPurchase, userId)
                , new BiConsumer<IapResult, IapPurchase>() {
                    @Override
                    public void accept(@NonNull IapResult result, @Nullable IapPurchase purchase) {
                        notifyPurchaseUpdated(new IapPurchaseResult(result, purchase));
                    }
                });
    }

    // The default parameters query only the current store (queryAllStores is false).
    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
        queryConsumablePurchases(activity, new IapQueryPurchasesParams.Builder().setQueryAllStores(false).build(), listener);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams queryParams,
                                         @NonNull PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        String userId = currentUserId;
        executeTask(HuaweiTaskFactory.create(client)
                        .createConsumablePurchasesTask(userId, queryParams.isQueryAllStores())
                , new PurchasesCallback(this, listener));
    }

    // Without parameters this always answers FEATURE_NOT_SUPPORTED with a null list, posted to the
    // UI thread so the reply stays asynchronous like the others. The overload that takes
    // parameters runs a real task.
    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams queryParams,
                                        @NonNull PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        String userId = currentUserId;
        executeTask(HuaweiTaskFactory.create(client)
                        .createActivatedPurchasesTask(userId, queryParams.isQueryAllStores())
                , new QueryActivatedCallback(this, listener));
    }

    // Always answers FEATURE_NOT_SUPPORTED with null data on the UI thread; no task is created.
    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpiredSubscriptions,
                                         @NonNull SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }
}
