package com.cynovio.android.iap.onestore.tasks;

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
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.OneStoreClient;

import java.util.List;

/**
 * Creates task to process iap calls for {@link OneStoreClient}.
 */
public final class IapTaskFactory {

    /**
     * Every task built by this factory is bound to this one client.
     */
    @NonNull
    private final OneStoreClient iapClient;

    /**
     * Private, so instances are only obtained through of().
     */
    private IapTaskFactory(@NonNull OneStoreClient client) {
        this.iapClient = client;
    }

    /**
     * Returns {@link IapTaskFactory} with given {@link OneStoreClient}.
     *
     * @param iapClient A client library for In-App Purchases.
     * @return {@link IapTaskFactory}
     */
    public static IapTaskFactory of(@NonNull OneStoreClient iapClient) {
        // Returns a new factory on every call; nothing is cached.
        return new IapTaskFactory(iapClient);
    }

    /**
     * Creates setup task of In-App Purchases.
     *
     * @param userId                The user ID of the game.
     * @param setupFinishedListener A finished listener to result of setup.
     * @return A task to setup the client.
     */
    @NonNull
    public IapTask<Void> createSetupTask(@Nullable String userId, @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        // Each create method builds a new task object per call, and the same client is shared by
        // all of them.
        return new SetupTask(iapClient, userId, setupFinishedListener);
    }

    /**
     * Creates login task of In-App Purchases.
     *
     * @param userId The user ID of the game.
     * @return A task to process login for the user.
     */
    @NonNull
    public IapTask<Void> createLoginTask(@Nullable String userId) {
        return new LoginTask(iapClient, userId);
    }

    /**
     * Creates products task to retrieve product detail list and product list.
     *
     * @param userId The user ID of the game.
     * @return A task to query product detail list and product list.
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createProductsTask(@Nullable String userId) {
        // The pair holds product details first and products second.
        return new QueryProductsDetailsTask(iapClient, userId);
    }

    /**
     * Creates purchase flow launching task of In-App Purchases.
     *
     * @param activity An activity to launch the purchase flow.
     * @param params   Parameters of purchase flow.
     * @param userId   The user ID of the game.
     * @return A task to launch purchase flow of In-App Purchases.
     */
    @NonNull
    public IapTask<Void> createLaunchPurchaseFlowTask(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params, @Nullable String userId) {
        return new LaunchPurchaseFlowTask(iapClient, activity, params, userId);
    }

    /**
     * Creates login flow launching task of In-App Purchases.
     *
     * @param activity An activity to launch the login flow.
     * @param userId   The user ID of the game.
     * @return A task to launch the login flow.
     */
    @NonNull
    public IapTask<Void> createLaunchLoginFlowTask(@NonNull Activity activity, @Nullable String userId) {
        return new LaunchLoginFlowTask(iapClient, activity, userId);
    }

    /**
     * Creates update or install flow launching task of In-App Purchases.
     *
     * @param activity An activity to launch the update or install flow.
     * @param userId   The user ID of the game.
     * @return A task to launch the update or install flow.
     */
    @NonNull
    public IapTask<Void> createLaunchUpdateOrInstallFlowTask(@NonNull Activity activity, @Nullable String userId) {
        return new LaunchUpdateOrInstallFlowTask(iapClient, activity, userId);
    }

    /**
     * Creates a task to handle purchases updated by the purchase flow.
     *
     * @param result           The result of the purchase flow.
     * @param updatedPurchases Purchase information.
     * @param userId           The user ID of the game.
     * @return A task to handle the updated purchases.
     */
    @NonNull
    public IapTask<List<IapPurchaseResult>> createHandleUpdatedPurchasesTask(
            @NonNull IapResult result,
            @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchases,
            @Nullable String userId) {
        // updatedPurchases may be null and is handed to the task as-is.
        return new UpdatePurchaseTask(iapClient, result, updatedPurchases, userId);
    }

    /**
     * Creates owned purchases task.
     *
     * @param userId           The user ID of the game.
     * @param isQueryAllStores Whether to query all stores.
     * @return A task to query purchases of owned product.
     */
    @NonNull
    public IapTask<List<IapPurchase>> createOwnedPurchasesTask(@Nullable String userId, boolean isQueryAllStores) {
        // Owned purchases are served by QueryConsumablePurchasesTask.
        return new QueryConsumablePurchasesTask(iapClient, userId, isQueryAllStores);
    }

    /**
     * Creates purchase history task.
     *
     * @param userId           The user ID of the game.
     * @param isQueryAllStores Whether to query all stores.
     * @return A task to query purchase history.
     */
    @NonNull
    public IapTask<List<IapPurchase>> createPurchaseHistoryTask(@Nullable String userId, boolean isQueryAllStores) {
        // Purchase history is served by QueryActivatedPurchasesTask.
        return new QueryActivatedPurchasesTask(iapClient, userId, isQueryAllStores);
    }

    /**
     * Creates subscription status task.
     *
     * @param userId                      The user ID of the game.
     * @param includeExpiredSubscriptions Whether to include expired subscriptions.
     * @return A task to query subscription status of the user.
     */
    @NonNull
    public IapTask<List<IapSubscriptionStatus>> createSubscriptionStatusTask(@Nullable String userId, boolean includeExpiredSubscriptions) {
        // includeExpiredSubscriptions is passed straight through to the task.
        return new QuerySubscriptionsStatusTask(iapClient, userId, includeExpiredSubscriptions);
    }

}
