package com.cynovio.android.iap.amazon.tasks;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.amazon.AmazonIapClient;

import java.util.List;

/**
 * {@link IapTask} factory class for Amazon In-App Purchasing service.
 */
public final class IapTaskFactory {
    /**
     * All tasks made by one factory share this client. Each create call builds a new task, and the
     * factory holds no other state.
     */
    @NonNull
    private final AmazonIapClient iapClient;

    /**
     * Private, so instances come only from create().
     */
    private IapTaskFactory(@NonNull AmazonIapClient iapClient) {
        this.iapClient = iapClient;
    }

    public static IapTaskFactory create(@NonNull AmazonIapClient iapClient) {
        return new IapTaskFactory(iapClient);
    }

    /**
     * Creates a new {@link IapTask} for setup.
     *
     * @param userId                 UserId to identify the user in your application.
     * @param setupFinishedListener The listener notified when setup is complete.
     * @return Setup task.
     */
    @NonNull
    public IapTask<Void> createSetupTask(@Nullable String userId, @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        // This only builds the task. Nothing runs until the returned task's call() is invoked.
        return new SetupTask(iapClient, userId, setupFinishedListener);
    }

    /**
     * Creates a new {@link IapTask} for login.
     *
     * @param userId UserId to identify the user in your application.
     * @return Login task.
     */
    @NonNull
    public IapTask<Void> createLoginTask(@Nullable String userId) {
        return new LoginTask(iapClient, userId);
    }

    /**
     * Returns a new {@link IapTask} to launch the In-App Purchasing flow for a purchase.
     *
     * @param activity            An activity to be responsible for displaying purchase dialog.
     * @param userId              UserId to identify the user in your application.
     * @param iapPurchaseFlowParams A {@link IapPurchaseFlowParams} object that contains flow params.
     * @return A launch purchase flow task.
     */
    @NonNull
    public IapTask<Void> createLaunchPurchaseFlowTask(@NonNull Activity activity,
                                                      @Nullable String userId,
                                                      @NonNull IapPurchaseFlowParams iapPurchaseFlowParams) {
        // Product ID, payload and extras are read from the params when the task is built, not when
        // it runs. When run, the task checks the user ID and setup before it queries anything.
        return new LaunchPurchaseFlowTask(iapClient,
                userId,
                activity,
                iapPurchaseFlowParams.getProductId(),
                iapPurchaseFlowParams.getDeveloperPayload(),
                iapPurchaseFlowParams.getExtras());
    }

    /**
     * Creates a new {@link IapTask} for processing an updated purchase.
     *
     * @param userId             UserId to identify the user in your application.
     * @param iapResult            iapResult result of the purchase.
     * @param updatedPurchaseList List of {@link AmazonIapClient.UpdatedPurchase} updated by Amazon IAP.
     * @return A update purchases task.
     */
    @NonNull
    public IapTask<List<IapPurchaseResult>> createUpdatePurchasesTask(@Nullable String userId,
                                                                      @NonNull IapResult iapResult,
                                                                      @Nullable List<AmazonIapClient.UpdatedPurchase> updatedPurchaseList) {
        // The list may be null. It is passed on as given, together with the result it belongs to.
        return new UpdatePurchasesTask(iapClient, userId, iapResult, updatedPurchaseList);
    }

    /**
     * Returns a new {@link IapTask} for query products details from server and In-App Purchasing service.
     *
     * @param userId UserId to identify the user in your application.
     * @return A query products details task.
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createQueryProductDetailsTask(
            @Nullable String userId) {
        // The pair holds the products usable for purchase first and the rejected server products
        // second.
        return new QueryProductDetailsTask(iapClient, userId);
    }

    /**
     * Returns a new {@link IapTask} for query consumable purchases.
     *
     * @param userId           UserId to identify the user in your application.
     * @param isQueryAllStores Whether to query purchases of all stores. <code>true</code>
     *                         means to query all stores. <code>false</code> means to query current
     *                         store only.
     * @return A query consumable purchases task.
     */
    @NonNull
    public IapTask<List<IapPurchase>> createQueryConsumablePurchasesTask(@Nullable String userId, boolean isQueryAllStores) {
        // Pending consumable purchases are reprocessed before the query when the task runs.
        return new QueryConsumablePurchasesTask(iapClient, userId, isQueryAllStores);
    }

    /**
     * Returns a new {@link IapTask} for query activated purchases.
     *
     * @param userId           UserId to identify the user in your application.
     * @param isQueryAllStores Whether to query purchases of all stores. <code>true</code>
     *                         means to query all stores. <code>false</code> means to query current
     *                         store only.
     * @return A query activated purchases task.
     */
    @NonNull
    public IapTask<List<IapPurchase>> createQueryActivatedPurchasesTask(@Nullable String userId,
                                                                        boolean isQueryAllStores) {
        // Only the all-stores query is supported. Passing false makes the task fail with
        // FEATURE_NOT_SUPPORTED, after the user ID check.
        return new QueryActivatedPurchasesTask(iapClient, userId, isQueryAllStores);
    }
}
