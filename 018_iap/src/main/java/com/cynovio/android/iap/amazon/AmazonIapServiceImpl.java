/*
 * Amazon in-app billing service built from an AmazonIapClient that reports purchase updates back
 * to this object, with each public call turned into a task from IapTaskFactory. Tasks run on an
 * IapTaskExecutor that startSetup creates. Until startSetup has run, or once dispose has run,
 * execute() answers SERVICE_DISCONNECTED instead of running them. Listeners get their results on
 * the UI thread, through the callback classes or notifyPurchasesUpdated. The lock guards userId
 * and setupComplete, so an id set before setup is applied as a login once setup completes.
 */
package com.cynovio.android.iap.amazon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.SdkUsageAudit;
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
import com.cynovio.android.iap.amazon.tasks.IapTaskFactory;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

final class AmazonIapServiceImpl extends AmazonIapService implements AmazonIapClient.PurchaseUpdateListener {

    private static final String TAG = "AmazonIapServiceImpl";

    @NonNull
    private final Context context;

    @NonNull
    private final AmazonIapClient client;

    /**
     * Guards userId and setupComplete; startSetup, dispose, setUserId and getUserId all take it.
     */
    @NonNull
    private final Object lock = new Object();

    @Nullable
    private String userId;

    /**
     * True only between startSetup and dispose; while it is false, execute() rejects every task.
     */
    private boolean setupComplete;

    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Created by startSetup, then shut down and cleared by dispose; while it is null, tasks cannot
     * run.
     */
    @Nullable
    private IapTaskExecutor taskExecutor;

    AmazonIapServiceImpl(@NonNull Context context, @NonNull String appKey,
            @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener, @NonNull ServiceZone serviceZone) {
        this.context = context;
        this.client = createClient(context, appKey, serviceZone);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @NonNull
    private AmazonIapClient createClient(@NonNull Context context, @NonNull String appKey,
            @NonNull ServiceZone serviceZone) {
        // Registering this object as the listener routes the client's purchase updates into
        // onPurchasesUpdated.
        return new AmazonIapClient.Builder(context).setAppKey(appKey)
                                                   .setServiceZone(serviceZone)
                                                   .setPurchaseUpdateListener(this)
                                                   .build();
    }

    /**
     * Sends the id to the client as a login task; the empty callback discards its outcome.
     */
    private void applyUserId(@NonNull String userId) {
        IapTask<Void> task = IapTaskFactory.create(client).createLoginTask(userId);

        execute(task, emptyCallback());
    }

    private void notifyPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults) {
        // The listener field is read when the runnable runs, so an update queued before dispose
        // clears the field is dropped.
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
     * Runs a task only when setup is complete and an executor exists; the executor is read once
     * into a local, so the check and the call use the same reference.
     */
    private <T> void execute(@NonNull IapTask<T> task, @NonNull BiConsumer<IapResult, T> callback) {
        IapTaskExecutor executor;
        if (setupComplete && (executor = taskExecutor) != null) {
            executor.execute(task, callback);
        } else {
            // The callback runs at once on the caller's thread with null data, so every callback
            // passed here must accept null.
            callback.accept(IapResults.SERVICE_DISCONNECTED, null);
        }
    }

    @NonNull
    private static BiConsumer<IapResult, Void> emptyCallback() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void aVoid) {
                // do nothing.
            }
        };
    }

    @Override
    public void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the Amazon billing service."
                + "\n- appKey: " + client.getAppKey()
                + "\n- serviceZone: " + client.getServiceZone());

        Validate.runningOnUiThread("AmazonIapService#startSetup() method should be called " + "from the UI thread");

        // The setup task gets the current user id and the caller's listener; it runs directly
        // because execute() would reject it before setupComplete is set.
        IapTask<Void> task = IapTaskFactory.create(client).createSetupTask(userId, listener);

        task.execute(emptyCallback());

        // The executor is created before setupComplete turns true, so any task that execute()
        // accepts has an executor to run on.
        taskExecutor = new IapTaskExecutor();

        // A user id stored by setUserId before setup is sent here, because setUserId skips the
        // login while setupComplete is false.
        synchronized (lock) {
            setupComplete = true;
            if (userId != null) {
                applyUserId(userId);
            }
        }

        // Usage is logged on every startSetup call, repeated calls included.
        SdkUsageAudit.logUsage(context, "iap-amazon");
    }

    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose");

        Validate.runningOnUiThread("AmazonIapService#dispose() method should be called from the UI thread");

        // Clearing setupComplete makes later task calls report SERVICE_DISCONNECTED; clearing
        // userId means a later startSetup begins with no user.
        synchronized (lock) {
            setupComplete = false;
            userId = null;
        }

        // The executor is shut down and cleared, so a later startSetup builds a fresh one.
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        // A null listener makes notifications already posted to the UI thread do nothing.
        purchasesUpdatedListener = null;

        client.dispose();
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLog.d(TAG, "setUserId : [" + userId + "]");

            // TextUtils.equals treats two nulls as equal, so passing the current id again, null
            // included, sends no new login.
            if (TextUtils.equals(this.userId, userId)) {
                return;
            }

            this.userId = userId;

            // Before setup the id is only stored; after setup a non-empty id triggers a login,
            // while null or empty only replaces the stored value.
            if (setupComplete && !TextUtil.isEmpty(userId)) {
                applyUserId(this.userId);
            }
        }
    }

    @Nullable
    @Override
    public String getUserId() {
        IapLog.d(TAG, "getUserId");

        synchronized (lock) {
            return userId;
        }
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity,
            @NonNull IapService.ProductDetailsResponseListener listener) {
        IapLog.d(TAG, "queryProductDetails");

        IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> task =
                IapTaskFactory.create(client).createQueryProductDetailsTask(userId);

        // When the service is disconnected the callback gets a null pair, which
        // ProductDetailsRunnable turns into null lists.
        execute(task, new ProductDetailsCallback(this, listener));
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "launchPurchaseFlow : " + params);

        IapTask<Void> task = IapTaskFactory.create(client).createLaunchPurchaseFlowTask(activity, userId, params);

        BiConsumer<IapResult, Void> callback = new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult iapResult, Void aVoid) {
                // Only a failed launch is reported here, wrapped as a one-element purchase update;
                // a successful launch sends nothing from this callback.
                if (iapResult.isSuccess()) {
                    return;
                }
                IapPurchaseResult purchaseResult = new IapPurchaseResult(iapResult);
                notifyPurchasesUpdated(Collections.singletonList(purchaseResult));
            }
        };

        execute(task, callback);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
            @NonNull IapService.PurchasesResponseListener listener) {
        // The default parameters query the current store only, not all stores.
        IapQueryPurchasesParams params = new IapQueryPurchasesParams.Builder().setQueryAllStores(false).build();

        queryConsumablePurchases(activity, params, listener);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params,
            @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryConsumablePurchases");

        IapTask<List<IapPurchase>> task = IapTaskFactory.create(client)
                .createQueryConsumablePurchasesTask(userId, params.isQueryAllStores());

        execute(task, new ConsumablePurchasesCallback(this, listener));
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
            @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");

        // This overload answers FEATURE_NOT_SUPPORTED with null purchases on the UI thread without
        // contacting the client; the overload that takes params runs a real task.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapQueryPurchasesParams params,
            @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");

        IapTask<List<IapPurchase>> task = IapTaskFactory.create(client)
                .createQueryActivatedPurchasesTask(userId, params.isQueryAllStores());

        execute(task, new PurchasesCallback(this, listener));
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity,
            boolean includeExpiredSubscriptions, @NonNull IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.d(TAG, "querySubscriptionsStatus");

        // Always answers FEATURE_NOT_SUPPORTED with a null status on the UI thread, without
        // contacting the client.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull IapResult result,
            @Nullable List<AmazonIapClient.UpdatedPurchase> updatedPurchaseList) {
        IapLog.d(TAG, "Purchases updated."
                + "\n- code: " + result.getCode()
                + "\n- message: " + result.getMessage()
                + "\n- purchases: " + updatedPurchaseList);

        // The client's raw result and update list go through an update task that turns them into
        // IapPurchaseResult objects for the current user.
        IapTask<List<IapPurchaseResult>> task = IapTaskFactory.create(client)
                .createUpdatePurchasesTask(userId, result, updatedPurchaseList);

        BiConsumer<IapResult, List<IapPurchaseResult>> callback = new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(@NonNull IapResult result, @Nullable List<IapPurchaseResult> iapPurchaseResults) {
                // The task's own result is ignored; only a non-empty list is forwarded, so a
                // disconnected service or an empty conversion notifies nobody.
                if (iapPurchaseResults != null && !iapPurchaseResults.isEmpty()) {
                    notifyPurchasesUpdated(iapPurchaseResults);
                }
            }
        };

        execute(task, callback);
    }
}
