/*
 * Implements the OneStore-backed IapService. It builds a OneStoreClient that reports purchase
 * updates back to this object, then turns most requests into tasks from OneStoreTaskFactory, run
 * on a lazily created IapTaskExecutor. Task results come back through BiConsumer callbacks, which
 * pass them to the caller's listener on the UI thread, either through the Callback/Notifier
 * classes or through inline Runnables. The fields setupFinished and userId together decide when
 * the user id is reprocessed: only after startSetup's setup has finished. dispose clears the
 * update listener, stops the executor and disposes the client.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.onestore.v16.tasks.OneStoreTaskFactory;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

final class OneStoreIapServiceImpl extends OneStoreIapService implements OneStoreClient.PurchasesUpdatedListener {

    private static final String TAG = "OneStoreIapServiceImpl";

    private final @NonNull Context context;
    private final @NonNull OneStoreClient client;
    /**
     * Null until the first getTaskExecutor() call, and set back to null by dispose(). A later
     * request after dispose() therefore creates a fresh executor.
     */
    private @Nullable IapTaskExecutor taskExecutor;
    /**
     * Set in the constructor and cleared by dispose(), after which purchase updates that are still
     * pending are dropped.
     */
    private @Nullable IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    private @Nullable String userId;
    /**
     * Becomes true when setup reports finished, whatever the result code, and false again on
     * dispose(). While it is false, setUserId() only stores the id.
     */
    private boolean setupFinished;

    OneStoreIapServiceImpl(@NonNull Context context, @NonNull String appId, @NonNull String appKey, @NonNull IapService.PurchasesUpdatedListener listener, @NonNull ServiceZone zone) {
        this.context = context;
        this.client = createClient(context, appId, appKey, zone);
        this.purchasesUpdatedListener = listener;
    }

    private @NonNull OneStoreClient createClient(@NonNull Context context, @NonNull String appId, @NonNull String appKey, @NonNull ServiceZone zone) {
        // The client is given this object as its PurchasesUpdatedListener, so store-side purchase
        // changes arrive at onPurchasesUpdated().
        return new OneStoreClient.OneStoreClientBuilder(context).setAppKey(appKey).setServiceZone(zone).setAppId(appId).setPurchasesUpdatedListener(this).build();
    }

    private void applyUserId(@NonNull String userId) {
        // Reprocessing is fire-and-forget: the result goes to a callback that ignores it.
        getTaskExecutor().execute(OneStoreTaskFactory.create(client).reprocess(userId), createNoOpCallback());
    }

    private void notifyPurchasesUpdated(@NonNull List<IapPurchaseResult> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs on the UI thread, not when it is
                // posted. A dispose() in between therefore suppresses the notification.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchases);
                }
            }
        });
    }

    /**
     * Synchronized so that two callers on different threads cannot each create an executor.
     */
    private synchronized @NonNull IapTaskExecutor getTaskExecutor() {
        if (taskExecutor == null) {
            taskExecutor = new IapTaskExecutor();
        }
        return taskExecutor;
    }

    private static @NonNull BiConsumer<IapResult, Void> createNoOpCallback() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void argument) {
                // no op
            }
        };
    }

    @Override
    public void startSetup(final @NonNull IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore v16 billing service.\n" +
            "- appKey: " + ((IapClient) client).getAppKey() + "\n" +
            "- serviceZone: " + ((IapClient) client).getServiceZone());
        // The check comes after the log line, so the debug output still appears when startSetup()
        // is called off the UI thread.
        Validate.runningOnUiThread("OneStoreIapService#startSetup() method should be called from the UI thread");

        // Setup runs with the id set now; the id applied after setup is read when it finishes, so
        // one that setUserId() sets meanwhile is applied too.
        final String currentUserId = userId;
        // The setup task is executed directly rather than through getTaskExecutor(), so it does
        // not run on the shared executor that dispose() shuts down.
        OneStoreTaskFactory.create(client).setup(currentUserId, new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // The flag is set before the user id is applied, so a setUserId() arriving after
                // this point reprocesses on its own.
                setupFinished = true;
                if (!TextUtils.isEmpty(userId)) {
                    applyUserId(userId);
                }
                // The caller is told only after the reprocess task has been submitted. It is not
                // told after that task completes.
                listener.onSetupFinished(result);
            }
        }).execute(new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void argument) {
                // no op
            }
        });
        // Runs right after the setup task is started, without waiting for it to finish.
        AuditLogger.log(context, "iap-onestore-v16");
    }

    @Override
    @UiThread
    public void dispose() {
        IapLog.d(TAG, "dispose");
        Validate.runningOnUiThread("OneStoreIapService#dispose() method should be called from the UI thread");

        // Cancel all tasks and destroy one store client.
        setupFinished = false;
        // Clearing the listener first means Runnables already posted by notifyPurchasesUpdated
        // find null and do nothing.
        purchasesUpdatedListener = null;

        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        ((IapClient) client).dispose();
        // With both userId and setupFinished reset, a later setUserId() only stores the id until
        // setup runs again.
        userId = null;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "setUserId");
        // Repeating the same id, including null, returns early and does not trigger another
        // reprocess.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }
        this.userId = userId;

        // Before setup has finished, the id is only remembered; startSetup's finish handler
        // applies it. A null or empty id is stored but never sent to reprocess.
        if (setupFinished) {
            if (!TextUtil.isEmpty(userId)) {
                applyUserId(this.userId);
            }
        }
    }

    @Override
    public @Nullable String getUserId() {
        IapLog.d(TAG, "getUserId");
        return userId;
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull IapService.ProductDetailsResponseListener listener) {
        IapLog.d(TAG, "queryProductDetails");
        // The task uses the userId current at call time. Its result is posted to the listener by
        // ProductDetailsCallback and ProductDetailsNotifier.
        getTaskExecutor().execute(OneStoreTaskFactory.create(client).queryProductDetails(userId), new ProductDetailsCallback(this, listener));
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "launchPurchaseFlow : " + params);
        // Only a failure is reported from here. It is wrapped as one IapPurchaseResult and sent to
        // purchasesUpdatedListener, not to a per-call listener.
        getTaskExecutor().execute(OneStoreTaskFactory.create(client).purchase(activity, userId, params), new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void argument) {
                if (result.isSuccess()) {
                    // success
                    return;
                }

                IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                notifyPurchasesUpdated(Collections.singletonList(purchaseResult));
            }
        });
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        // The short form queries this store only, by passing queryAllStores false.
        IapQueryPurchasesParams params = new IapQueryPurchasesParams.Builder().setQueryAllStores(false).build();
        queryConsumablePurchases(activity, params, listener);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params, @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryConsumablePurchases");
        getTaskExecutor().execute(OneStoreTaskFactory.create(client).queryConsumablePurchases(userId, params.isQueryAllStores()), new ConsumablePurchasesCallback(this, listener));
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This overload always reports FEATURE_NOT_SUPPORTED with a null list. Only the
                // overload taking params runs a query task.
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params, @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");
        // The params overload does run a task; its result reaches the listener through
        // ActivatedPurchasesCallback and ActivatedPurchasesNotifier.
        getTaskExecutor().execute(OneStoreTaskFactory.create(client).queryActivatedPurchases(userId, params.isQueryAllStores()), new ActivatedPurchasesCallback(this, listener));
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpiredSubscriptions, @NonNull IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.d(TAG, "querySubscriptionsStatus");
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Subscription status is not queried at all; the listener always gets
                // FEATURE_NOT_SUPPORTED and null, posted to the UI thread.
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull IapResult result, @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchaseList) {
        IapLog.d(TAG, "Purchases updated.\n" +
                "- code: " + result.getCode() + "\n" +
                "- message: " + result.getCode() + "\n" +
                "- purchases: " + updatedPurchaseList);

        // The raw update is converted by a task on the executor, using the userId current when the
        // update arrives.
        getTaskExecutor().execute(OneStoreTaskFactory.create(client).updatePurchases(userId, result, updatedPurchaseList), new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(@NonNull IapResult result, @Nullable List<IapPurchaseResult> purchases) {
                // Only a non-empty converted list is forwarded. The callback's result code is not
                // checked, and a null or empty list produces no notification.
                if (purchases != null && !purchases.isEmpty()) {
                    notifyPurchasesUpdated(purchases);
                }
            }
        });
    }
}
