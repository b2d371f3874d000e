package com.cynovio.android.iap.onestore.external.tasks;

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
import com.cynovio.android.iap.onestore.OneStoreClient;

import java.util.List;

/**
 * Builds OneStore tasks that all share the one client this factory holds. Each method returns a
 * new, unstarted task and runs nothing itself.
 */
public final class IapTaskFactory {
    @NonNull
    private final OneStoreClient client;

    /**
     * Private so that instances come only from create().
     */
    private IapTaskFactory(@NonNull OneStoreClient iapClient) {
        client = iapClient;
    }

    /**
     * Create with the specified client.
     *
     * @param iapClient the client
     * @return the instance
     */
    public static IapTaskFactory create(@NonNull OneStoreClient iapClient) {
        return new IapTaskFactory(iapClient);
    }

    /**
     * Create a setup task with the specified user ID and listener
     *
     * @param userId the user ID
     * @param setupFinishedListener the listener
     * @return the instance
     */
    @NonNull
    public IapTask<Void> setup(@Nullable String userId, @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        // The returned task must be called on the UI thread, unlike the query tasks, and it
        // reports its outcome through the listener.
        return new SetupTask(client, userId, setupFinishedListener);
    }

    /**
     * Create a purchase task with the specified user ID and purchase flow parameters.
     *
     * @param activity the activity
     * @param userId the user ID
     * @param params the purchase flow parameters
     * @return the instance
     */
    public IapTask<Void> purchase(@NonNull Activity activity, @Nullable String userId, @NonNull IapPurchaseFlowParams params) {
        // The product ID, developer payload and extras are read out of params here, so the task
        // never keeps the params object.
        return new PurchaseTask(client, userId, activity, params.getProductId(),
                params.getDeveloperPayload(), params.getExtras());
    }

    /**
     * Create a product details query task with the specified user ID
     *
     * @param userId the user ID
     * @return the instance
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> queryProductDetails(@Nullable String userId) {
        return new QueryProductDetailsTask(client, userId);
    }

    /**
     * Create a purchases updating task with the specified user ID, results, and updated purchases.
     *
     * @param userId the user ID
     * @param iapResult the purchases updating results
     * @param updatedPurchaseList updated purchases
     * @return the instance
     */
    @NonNull
    public IapTask<List<IapPurchaseResult>> updatePurchases(@Nullable String userId, @NonNull IapResult iapResult,
                                                            @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchaseList) {
        // A failed result or a null list does not throw; either one comes back as a single-element
        // result list.
        return new UpdatePurchaseTask(client, userId, iapResult, updatedPurchaseList);
    }

    /**
     * Create a consumable purchases query task with the specified user ID and store options
     *
     * @param userId the user ID
     * @param isQueryAllStores whether to query the purchases of all stores
     * @return the instance
     */
    @NonNull
    public IapTask<List<IapPurchase>> queryConsumablePurchases(@Nullable String userId, boolean isQueryAllStores) {
        return new QueryConsumablePurchasesTask(client, userId, isQueryAllStores);
    }

    /**
     * Create an activated purchases query task with the specified user ID and store options
     *
     * @param userId the user ID
     * @param isQueryAllStores whether to query the purchases of all stores
     * @return the instance
     */
    @NonNull
    public IapTask<List<IapPurchase>> queryActivatedPurchases(@Nullable String userId, boolean isQueryAllStores) {
        // With isQueryAllStores false, the task's call() always throws FEATURE_NOT_SUPPORTED.
        return new QueryActivatedPurchasesTask(client, userId, isQueryAllStores);
    }
}
