package com.cynovio.android.iap.onestore.v16.tasks;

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
 * Factory class for creating OneStore tasks that manage in-app product information and purchases.
 */
public final class OneStoreTaskFactory {
    /**
     * The one client that every task built by this factory shares. The factory keeps no other
     * state.
     */
    @NonNull
    private final OneStoreClient client;

    /**
     * Private, so instances come only through create().
     */
    private OneStoreTaskFactory(@NonNull OneStoreClient iapClient) {
        client = iapClient;
    }

    /**
     * Returns an instance of {@code OneStoreTaskFactory} that uses the given
     * {@link com.cynovio.android.iap.onestore.OneStoreClient}.
     *
     * @param iapClient An instance of the IAP client.
     * @return An instance of {@code OneStoreTaskFactory}.
     */
    public static OneStoreTaskFactory create(@NonNull OneStoreClient iapClient) {
        // Each call builds a new factory. The client is stored as given and is not checked for
        // null here.
        return new OneStoreTaskFactory(iapClient);
    }

    /**
     * Returns the task that sets up the OneStore billing service with the given
     * {@link com.cynovio.android.iap.IapService.SetupFinishedListener}.
     *
     * @param userId   The user ID.
     * @param listener A listener for handling the result of the setup.
     * @return The setup task of OneStore billing service.
     */

    @NonNull
    public IapTask<Void> setup(@Nullable String userId, @NonNull IapService.SetupFinishedListener listener) {
        // SetupTask checks for the UI thread in call(), so this task has to run on the UI thread.
        return new SetupTask(client, userId, listener);
    }

    /**
     * Returns the task that reprocesses unprocessed purchases.
     *
     * @param userId The user ID.
     * @return The reprocessing task of unprocessed purchases of OneStore billing service.
     */
    @NonNull
    public IapTask<Void> reprocess(@Nullable String userId) {
        return new LoginTask(client, userId);
    }

    /**
     * Returns an instance of {@link LaunchPurchaseTask} to launch a payment process for the
     * product of the given parameters.
     *
     * @param activity The instance of Activity for launching a payment process.
     * @param userId   The user ID.
     * @param params   The parameters for purchase.
     * @return The product purchasing task of OneStore billing service.
     */

    public IapTask<Void> purchase(@NonNull Activity activity, @Nullable String userId,
                                  @NonNull IapPurchaseFlowParams params) {
        // The params object is not kept. Its product ID, developer payload and extras are read
        // once, when the task is built.
        return new LaunchPurchaseTask(client, userId, activity, params.getProductId(),
                params.getDeveloperPayload(), params.getExtras());
    }

    /**
     * Returns an instance of {@link UpdatePurchasesTask} to process updated purchases.
     *
     * @param userId              The user ID.
     * @param result              Result of purchase. refer {@link IapResult}.
     * @param updatedPurchaseList Purchase list after purchase is updated.
     * @return The purchases list update task of OneStore billing service.
     */
    @NonNull
    public IapTask<List<IapPurchaseResult>> updatePurchases(@Nullable String userId, @NonNull IapResult result,
                                                            @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchaseList) {
        // A null list is accepted. The task reports it as NULL_UPDATE_PURCHASES, but only when
        // result is not a failure.
        return new UpdatePurchasesTask(client, userId, result, updatedPurchaseList);
    }

    /**
     * Returns an instance of {@link QueryProductDetailsTask} to query in-app products.
     *
     * @param userId The user ID.
     * @return The products detail query task of OneStore billing service.
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> queryProductDetails(@Nullable String userId) {
        // In the returned pair, first holds details of the valid products. Second holds requested
        // products that were not found, have an unsupported type or are not activated.
        return new QueryProductDetailsTask(client, userId);
    }

    /**
     * Returns an instance of {@link QueryConsumablePurchasesTask} to query consumable purchases.
     *
     * @param userId         The user ID.
     * @param queryAllStores If true, do query for the all stores.
     * @return The consumable purchases query task.
     */

    @NonNull
    public IapTask<List<IapPurchase>> queryConsumablePurchases(@Nullable String userId, boolean queryAllStores) {
        // The task reprocesses stored unprocessed purchases before it runs the query.
        return new QueryConsumablePurchasesTask(client, userId, queryAllStores);
    }

    /**
     * Returns an instance of {@link QueryActivatedPurchasesTask} to query activated purchases.
     *
     * @param userId         The user ID.
     * @param queryAllStores If true, do query for the all stores.
     * @return The activated purchases query task.
     */

    @NonNull
    public IapTask<List<IapPurchase>> queryActivatedPurchases(@Nullable String userId, boolean queryAllStores) {
        // Only queryAllStores == true runs a query. False makes the task throw
        // FEATURE_NOT_SUPPORTED.
        return new QueryActivatedPurchasesTask(client, userId, queryAllStores);
    }
}
