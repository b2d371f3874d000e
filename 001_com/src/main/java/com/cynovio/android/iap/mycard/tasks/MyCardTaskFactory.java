package com.cynovio.android.iap.mycard.tasks;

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
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.MyCardUpdatedPurchase;

import java.util.List;

/**
 * Task factory for MyCard IAP service.
 *
 */
public final class MyCardTaskFactory {

    /**
     * The single client shared by every task this factory creates. The factory only builds tasks
     * and does not run them.
     */
    @NonNull
    private final MyCardIapClient iapClient;

    /**
     * Private: instances come only from create.
     */
    private MyCardTaskFactory(@NonNull MyCardIapClient iapClient) {
        this.iapClient = iapClient;
    }

    /**
     * Create a TaskFactory.
     *
     * @param iapClient MyCard IAP Client.
     * @return The task factory.
     */
    public static MyCardTaskFactory create(@NonNull MyCardIapClient iapClient) {
        return new MyCardTaskFactory(iapClient);
    }

    /**
     * Get the task for setup.
     *
     * @param userId                 The user Id of the current user.
     * @param setupFinishedListener  The listener called when the setup is completed.
     * @return The task for setup.
     */
    @NonNull
    public IapTask<Void> createSetupTask(@Nullable String userId,
                                         @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        // userId may be null here. Tasks that need it check it when they run, not when they are
        // created.
        return new SetupTask(iapClient, userId, setupFinishedListener);
    }

    /**
     * Get the task to query product details.
     *
     * @param userId The user Id of the current user.
     * @return The task for fetching products details.
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createProductDetailsTask(
            @Nullable String userId) {
        // Built with the default audit logger, like every task from this factory.
        return new QueryProductsDetailsTask(iapClient, userId);
    }

    /**
     * Get the task for launching the purchase flow to make user purchase a product.
     *
     * @param activity             The activity
     * @param userId               The user Id of the current user.
     * @param iapPurchaseFlowParams The purchase flow parameters.
     * @return The task for launching the purchase flow.
     */
    @NonNull
    public IapTask<Void> createLaunchPurchaseFlowTask(@NonNull Activity activity,
                                                      @Nullable String userId,
                                                      @NonNull IapPurchaseFlowParams iapPurchaseFlowParams) {
        // Unpacks the flow parameters. Note the constructor order: userId comes before activity,
        // unlike this method's own signature.
        return new LaunchPurchaseFlowTask(iapClient, userId, activity, iapPurchaseFlowParams.getProductId(),
                iapPurchaseFlowParams.getDeveloperPayload(), iapPurchaseFlowParams.getExtras());
    }

    /**
     * Get the task for the updated purchase result.
     *
     * @param userId The user Id of the current user.
     * @param iapResult The result of the purchase flow.
     * @param updatedPurchase The updated purchase.
     * @return The task to update the updated purchase.
     */
    @NonNull
    public IapTask<IapPurchase> createUpdatedPurchaseTask(@Nullable String userId,
                                                          @NonNull IapResult iapResult,
                                                          @Nullable MyCardUpdatedPurchase updatedPurchase) {
        // updatedPurchase is passed through as is, including null.
        return new UpdatePurchasesTask(iapClient, userId, iapResult, updatedPurchase);
    }

    /**
     * Get the task for querying consumable purchases.
     *
     * @param userId        The user Id of the current user.
     * @param isQueryAllStores Whether to query purchases of all stores.
     * @return The task to query consumable purchases.
     */
    @NonNull
    public IapTask<List<IapPurchase>> createConsumablePurchasesTask(@Nullable String userId,
                                                                    boolean isQueryAllStores) {
        // isQueryAllStores is forwarded unchanged to the purchase query.
        return new QueryConsumablePurchasesTask(iapClient, userId, isQueryAllStores);
    }

    /**
     * Get the task for querying activated purchases.
     *
     * @param userId        The user Id of the current user.
     * @param isQueryAllStores Whether to query purchases of all stores.
     * @return The task to query activated purchases.
     */
    @NonNull
    public IapTask<List<IapPurchase>> createActivatedPurchasesTask(@Nullable String userId,
                                                                   boolean isQueryAllStores) {
        // Only true is usable. The task throws FEATURE_NOT_SUPPORTED when it runs with false.
        return new QueryActivatedPurchasesTask(iapClient, userId, isQueryAllStores);
    }
}
