package com.cynovio.android.iap.google.tasks;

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
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;

import java.util.List;

/**
 * The factory to create {@link IapTask}.
 *
 */
public class IapTaskFactory {

    /**
     * The same client is shared by every task this factory creates.
     */
    private final @NonNull GoogleIapClient iapClient;

    /**
     * Creates a {@link IapTaskFactory}.
     *
     * @param iapClient The IAP client
     * @return The created IAP task factory.
     */
    public static IapTaskFactory create(@NonNull GoogleIapClient iapClient) {
        return new IapTaskFactory(iapClient);
    }

    /**
     * Private. Instances come only from create().
     */
    private IapTaskFactory(@NonNull GoogleIapClient iapClient) {
        this.iapClient = iapClient;
    }

    /**
     * Creates a task that sets up the IAP client.
     *
     * @param account             The account information
     * @param setupFinishListener The setup finish listener for the IAP client.
     * @return The setup task
     */
    public @NonNull IapTask<Void> setup(@Nullable IapAccount account,
                                        @NonNull IapService.SetupFinishedListener setupFinishListener) {
        // The account may be null and is passed through unchanged, as it is for every task here.
        return new SetupTask(iapClient, account, setupFinishListener);
    }

    /**
     * Creates a task that send login command to the IAP client.
     *
     * @param account The account information
     * @return The login task
     */
    public @NonNull IapTask<Void> login(@Nullable IapAccount account) {
        return new LoginTask(iapClient, account);
    }

    /**
     * Creates a task that query product details.
     *
     * @param account The account information
     * @return The query products task
     */
    public @NonNull IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> queryProducts(@Nullable IapAccount account) {
        return new QueryProductsDetailsTask(iapClient, account);
    }

    /**
     * Creates a task that launch purchase flow.
     *
     * @param activity     The current activity
     * @param account      The account information
     * @param purchaseOpts The purchase options
     * @return The launch purchase flow task
     */
    public @NonNull IapTask<Void> launchPurchaseFlow(@NonNull Activity activity, @Nullable IapAccount account, @NonNull IapPurchaseFlowParams purchaseOpts) {
        // Only the product ID, developer payload and extras are taken from the params. Any other
        // field of IapPurchaseFlowParams is not forwarded.
        return new LaunchPurchaseFlowTask(iapClient, activity, account,
                purchaseOpts.getProductId(),
                purchaseOpts.getDeveloperPayload(),
                purchaseOpts.getExtras());
    }

    /**
     * Creates a task that process updated purchase.
     *
     * @param account          The account information
     * @param result           The result of purchase update
     * @param updatedPurchases The updated purchases
     * @return The process updated purchase task
     */
    public @NonNull IapTask<List<IapPurchaseResult>> processUpdatedPurchases(@Nullable IapAccount account,
                                                                             @NonNull IapResult result,
                                                                             @Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        // updatedPurchases may be null. It is handed to the task together with the update result,
        // unchanged.
        return new UpdatePurchasesTask(iapClient, account, result, updatedPurchases);
    }

    /**
     * Creates a task that query available purchases.
     *
     * @param account          The account information
     * @param isQueryAllStores Whether to query all stores or not
     * @return The query purchases task
     */
    public @NonNull IapTask<List<IapPurchase>> queryPurchases(@Nullable IapAccount account,
                                                              boolean isQueryAllStores) {
        // This method builds QueryConsumablePurchasesTask. Keep this name mapping in mind when
        // changing either side.
        return new QueryConsumablePurchasesTask(iapClient, account, isQueryAllStores);
    }

    /**
     * Creates a task that query purchase history records.
     *
     * @param account          The account information
     * @param isQueryAllStores Whether to query all stores or not
     * @return The query purchase history task
     */
    public @NonNull IapTask<List<IapPurchase>> queryPurchaseHistory(@Nullable IapAccount account,
                                                                    boolean isQueryAllStores) {
        // This method builds QueryActivatedPurchasesTask, not a task with "history" in its name.
        // Keep this mapping in mind when changing either side.
        return new QueryActivatedPurchasesTask(iapClient, account, isQueryAllStores);
    }

    /**
     * Creates a task that query subscription statuses.
     *
     * @param account                     The account
     * @param includeExpiredSubscriptions Whether to include expired subscriptions
     * @return The query subscription statuses task
     */
    public @NonNull IapTask<List<IapSubscriptionStatus>> querySubscriptionStatuses(@Nullable IapAccount account,
                                                                                   boolean includeExpiredSubscriptions) {
        // The flag is forwarded as is. The task decides what counts as expired.
        return new QuerySubscriptionsStatusTask(iapClient, account, includeExpiredSubscriptions);
    }
}
