package com.cynovio.android.iap.huawei.tasks;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.huawei.HuaweiIapClient;

import java.util.List;

/**
 * Huawei task factory.
 */
public final class HuaweiTaskFactory {
    /**
     * One client shared by every task this factory creates.
     */
    @NonNull
    private final HuaweiIapClient iapClient;

    /**
     * Instances come only from create.
     */
    private HuaweiTaskFactory(@NonNull HuaweiIapClient iapClient) {
        this.iapClient = iapClient;
    }

    /**
     * Returns the task factory which is based on Huawei in-app billing
     *
     * @param iapClient Huawei in-app billing client
     * @return Task factory
     */
    public static HuaweiTaskFactory create(@NonNull HuaweiIapClient iapClient) {
        // Returns a new factory on every call. Factories built from the same client share that
        // client.
        return new HuaweiTaskFactory(iapClient);
    }

    /**
     * Create the setup task.
     *
     * @param userId                User ID registered to the In-app Billing server
     * @param setupFinishedListener Setup finished listener
     * @return Setup task
     */
    @NonNull
    public IapTask<Void> createSetupTask(@Nullable String userId,
            @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        // A null user ID is accepted here. Tasks that need one check it when they run, not when
        // they are created.
        return new SetupTask(iapClient, userId, setupFinishedListener);
    }

    /**
     * Create sync task.
     *
     * @param userId User ID registered to the In-app Billing server
     * @return Sync task
     */
    @NonNull
    public IapTask<Void> createSyncTask(@Nullable String userId) {
        // Sync is carried out by LoginTask; each call returns a new task instance.
        return new LoginTask(iapClient, userId);
    }

    /**
     * Create task that query products and product details.
     *
     * @param userId User ID registered to the In-app Billing server
     * @return Query products pair task
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createProductPairTask(@Nullable String userId) {
        // The result pairs product details with products in that order: details first, products
        // second.
        return new QueryProductsDetailsTask(iapClient, userId);
    }

    /**
     * Create task that purchase products.
     *
     * @param activity Activity
     * @param params   Purchase flow params
     * @param userId   User ID registered to the In-app Billing server
     * @return Purchase task
     */
    @NonNull
    public IapTask<Void> createLaunchPurchaseFlowTask(@NonNull Activity activity,
            @NonNull IapPurchaseFlowParams params, @Nullable String userId) {
        return new LaunchPurchaseFlowTask(iapClient, activity, params, userId);
    }

    /**
     * Create task for unverified updated purchases.
     *
     * @param result          {@link IapResult} result
     * @param updatedPurchase {@link HuaweiIapClient.UpdatedPurchase} purchase
     * @param userId          User ID registered to the In-app Billing server
     * @return Update purchases task
     */
    @NonNull
    public IapTask<IapPurchase> createPurchaseUpdateTask(@NonNull IapResult result,
            @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchase, @Nullable String userId) {
        // A null updatedPurchase is passed through unchanged together with the result; this
        // factory does no checking.
        return new UpdatePurchaseTask(iapClient, result, updatedPurchase, userId);
    }

    /**
     * Create task for consumable products
     *
     * @param userId         User ID registered to the In-app Billing server
     * @param queryAllStores Whether to query purchases of all stores.
     * @return Consumable purchase task
     */
    @NonNull
    public IapTask<List<IapPurchase>> createConsumablePurchasesTask(@Nullable String userId,
            boolean queryAllStores) {
        return new QueryConsumablePurchasesTask(iapClient, userId, queryAllStores);
    }

    /**
     * Create task for activated purchases.
     *
     * @param userId         User ID registered to the In-app Billing server
     * @param queryAllStores Whether to query purchases of all stores.
     * @return Activated purchases task
     */
    @NonNull
    public IapTask<List<IapPurchase>> createActivatedPurchasesTask(@Nullable String userId,
            boolean queryAllStores) {
        // Like createConsumablePurchasesTask, this only builds the task; no query runs until the
        // task is called.
        return new QueryActivatedPurchasesTask(iapClient, userId, queryAllStores);
    }
}
