/*
 * Adapts a MyCard billing client to the IapService contract: each request becomes an IapTask from
 * MyCardTaskFactory, runs on a shared executor, and its result is posted to the caller's listener
 * on the UI thread. startSetup() must come first, because it runs the setup task and creates the
 * executor. Until then, and after dispose(), every request routed through executeTask() gets
 * SERVICE_DISCONNECTED instead. Purchases come back from the client through onPurchasesUpdated(),
 * pass through an update task, and reach the app's PurchasesUpdatedListener as a one-element list.
 * Query tasks receive the user ID that is current when they are created.
 */
package com.cynovio.android.iap.mycard;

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
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.mycard.tasks.MyCardTaskFactory;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

public final class MyCardIapServiceImpl extends MyCardIapService implements MyCardIapClient.PurchaseUpdatedListener {
    private static final String LOG_TAG = "MyCardIapServiceImpl";

    @NonNull
    private final Context context;
    @NonNull
    private final MyCardIapClient client;

    /**
     * Guards connected and userId in startSetup(), dispose(), setUserId() and getUserId().
     */
    @NonNull
    private final Object lock = new Object();
    /**
     * Null until setUserId() is called, and reset by dispose(). A task receives the value current
     * at its creation, so a later change does not reach a task that was already created.
     */
    @Nullable
    private String userId;

    /**
     * Cleared by dispose(), after which notifyPurchasesUpdated() silently drops results.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * True from the end of startSetup() until dispose(); executeTask() checks it together with
     * taskExecutor.
     */
    private boolean connected;

    /**
     * Null before setup and after disposal; it is created in startSetup() and shut down in
     * dispose().
     */
    @Nullable
    private IapTaskExecutor taskExecutor;

    MyCardIapServiceImpl(@NonNull Context context,
                         @NonNull String appKey,
                         @NonNull IapService.PurchasesUpdatedListener listener,
                         @NonNull ServiceZone serviceZone) {
        this.context = context;
        // Registers this object as the client's purchase listener, so client updates arrive in
        // onPurchasesUpdated().
        this.client = buildClient(context, appKey, serviceZone);
        this.purchasesUpdatedListener = listener;
    }

    @NonNull
    private MyCardIapClient buildClient(@NonNull Context context,
                                        @NonNull String appKey,
                                        @NonNull ServiceZone serviceZone) {
        return new MyCardIapClient.MyCardIapClientBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchasesUpdatedListener(this)
                .build();
    }

    /**
     * Runs the task only after setup and while the executor exists. Otherwise it answers at once,
     * on the calling thread, with SERVICE_DISCONNECTED and null data, so every consumer must
     * accept null data. The field is read once into a local so that the check and the call use the
     * same executor.
     */
    private <T> void executeTask(@NonNull IapTask<T> task, @NonNull BiConsumer<IapResult, T> consumer) {
        final IapTaskExecutor executor = taskExecutor;
        if (connected && executor != null) {
            executor.execute(task, consumer);
        } else {
            consumer.accept(IapResults.SERVICE_DISCONNECTED, null);
        }
    }

    /**
     * Used for the setup task, whose SetupFinishedListener is handed to the task itself, so
     * nothing needs to happen in this consumer.
     */
    @NonNull
    private static BiConsumer<IapResult, Void> noopConsumer() {
        return (taskResult, v) -> {
            // empty
        };
    }

    private void notifyPurchasesUpdated(@NonNull IapPurchaseResult purchaseResult) {
        IapLog.d(LOG_TAG,
                "Notify purchase updated."
                        + "\n- code: " + purchaseResult.getCode()
                        + "\n- message: " + purchaseResult.getMessage()
                        + "\n- purchases: " + purchaseResult.getPurchase());

        // The listener is read inside the posted runnable rather than before posting, so a
        // dispose() that runs first suppresses the delivery.
        UiThreadHelper.runOnUiThread(() -> {
            final IapService.PurchasesUpdatedListener listener = purchasesUpdatedListener;
            if (listener != null) {
                listener.onPurchasesUpdated(Collections.singletonList(purchaseResult));
            }
        });
    }

    @Override
    public void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        IapLog.d(LOG_TAG,
                "Start setup the MyCard billing service."
                        + "\n- appKey: " + client.getAppKey()
                        + "\n- serviceZone: " + client.getServiceZone());

        Validate.runningOnUiThread("MyCardIapService#startSetup() method should be called from the UI thread");

        // The setup task runs directly instead of through executeTask(), because at this point the
        // executor does not exist yet and connected is still false.
        final IapTask<Void> task = MyCardTaskFactory.create(client).createSetupTask(userId, listener);
        task.execute(noopConsumer());

        // connected is set only after the executor exists, so executeTask() does not find
        // connected true with a null executor from this path.
        taskExecutor = new IapTaskExecutor();

        synchronized (lock) {
            connected = true;
        }

        SdkUsageAudit.logUsage(context, "iap-mycard");
    }

    @Override
    public void dispose() {
        IapLog.d(LOG_TAG, "dispose");

        Validate.runningOnUiThread("MyCardIapService#dispose() method should be called from the UI thread");

        // Marking the service disconnected before shutting down the executor makes new requests
        // report SERVICE_DISCONNECTED instead of reaching a stopped executor.
        synchronized (lock) {
            connected = false;
            userId = null;
        }
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            // Nulling the field lets a later startSetup() create a fresh executor.
            taskExecutor = null;
        }

        purchasesUpdatedListener = null;

        client.dispose();
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLog.d(LOG_TAG, "setUserId : [" + userId + "]");

            // TextUtils.equals treats two nulls as equal, so setting the same value again,
            // including null twice, leaves the field unchanged.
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
            return userId;
        }
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull IapService.ProductDetailsResponseListener listener) {
        IapLog.d(LOG_TAG, "queryProductDetails");

        // The task result pairs the product details with the invalid products.
        executeTask(MyCardTaskFactory.create(client).createProductDetailsTask(userId),
                (queryResult, data) -> UiThreadHelper.runOnUiThread(() -> {
            // Both lists stay null when data is null, for example after the disconnected answer
            // from executeTask(). The pair's members are cast to raw List types without checks.
            List productDetailsList = null;
            List invalidProductList = null;

            if (data != null) {
                productDetailsList = (List) data.first;
                invalidProductList = (List) data.second;
            }
            listener.onProductDetailsResponse(queryResult, productDetailsList, invalidProductList);
        }));
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(LOG_TAG, "launchPurchaseFlow : " + params);

        executeTask(MyCardTaskFactory.create(client).createLaunchPurchaseFlowTask(activity, userId, params),
                (flowResult, unused) -> {
                    // A successful launch reports nothing here; purchase outcomes reach the
                    // listener through onPurchasesUpdated(). Only a failed launch becomes a
                    // purchase result now.
                    if (flowResult.isSuccess()) {
                        return;
                    }
                    notifyPurchasesUpdated(new IapPurchaseResult(flowResult));
                });
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(LOG_TAG, "queryActivatedPurchases");
        // This overload, which takes no params, starts no task. It answers FEATURE_NOT_SUPPORTED
        // with a null list on the UI thread, even before setup.
        UiThreadHelper.runOnUiThread(() -> listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null));
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapQueryPurchasesParams params,
                                         @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(LOG_TAG, "queryConsumablePurchases");

        // The query scope comes from params.isQueryAllStores(), which is passed through to the
        // task unchanged.
        final IapTask<List<IapPurchase>> task = MyCardTaskFactory.create(client)
                .createConsumablePurchasesTask(userId, params.isQueryAllStores());

        executeTask(task, (result, purchases) -> UiThreadHelper.runOnUiThread(
                () -> listener.onPurchasesResponse(result, purchases)));
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(LOG_TAG, "queryActivatedPurchases");
        // This overload, which takes no params, starts no task and always answers
        // FEATURE_NOT_SUPPORTED with a null list.
        UiThreadHelper.runOnUiThread(() -> listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null));
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull IapQueryPurchasesParams params,
                                        @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.d(LOG_TAG, "queryActivatedPurchases");

        final IapTask<List<IapPurchase>> task = MyCardTaskFactory.create(client)
                .createActivatedPurchasesTask(userId, params.isQueryAllStores());

        executeTask(task, (result, purchases) -> UiThreadHelper.runOnUiThread(
                () -> listener.onPurchasesResponse(result, purchases)));
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity,
                                         boolean includeExpiredSubscriptions,
                                         @NonNull IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.d(LOG_TAG, "querySubscriptionsStatus");
        // No subscription query exists for MyCard here, so the answer is always
        // FEATURE_NOT_SUPPORTED, whatever includeExpiredSubscriptions is.
        UiThreadHelper.runOnUiThread(() -> listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null));
    }

    @Override
    public void onPurchasesUpdated(@NonNull IapResult updateResult, @Nullable MyCardUpdatedPurchase updatedPurchase) {
        // Only the receipt is logged; the transaction holds the access token and auth code.
        IapLog.d(LOG_TAG, "Purchases updated."
                + "\n- code: " + updateResult.getCode()
                + "\n- message: " + updateResult.getMessage()
                + "\n- purchases: " + (updatedPurchase != null ? updatedPurchase.getPurchase() : null));

        // A task turns the raw client update into an IapPurchase, and the task's result, not
        // updateResult, is what reaches the app listener. When the service is disconnected, the
        // listener gets SERVICE_DISCONNECTED with a null purchase, unless dispose() has already
        // cleared it.
        final IapTask<IapPurchase> task = MyCardTaskFactory.create(client)
                .createUpdatedPurchaseTask(userId, updateResult, updatedPurchase);

        executeTask(task, (taskResult, purchase) -> notifyPurchasesUpdated(new IapPurchaseResult(taskResult, purchase)));
    }
}
