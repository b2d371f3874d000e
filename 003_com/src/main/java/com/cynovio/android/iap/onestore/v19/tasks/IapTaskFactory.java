/*
 * Builds one IapTask per store operation, each bound to the single OneStoreClient captured when
 * the factory is created. Every factory method only constructs a task and passes its arguments
 * through unchanged, so no store work happens until the returned task's call() runs. The client is
 * the factory's only state and is final, so one factory can hand out any number of tasks. Check
 * order is decided by the tasks themselves, for example user checks, reprocessing and the
 * FEATURE_NOT_SUPPORTED case.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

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

public final class IapTaskFactory {

    @NonNull
    private final OneStoreClient iapClient;

    /**
     * Private so that instances come only from create().
     */
    private IapTaskFactory(@NonNull OneStoreClient iapClient) {
        this.iapClient = iapClient;
    }

    public static IapTaskFactory create(@NonNull OneStoreClient iapClient) {
        return new IapTaskFactory(iapClient);
    }

    @NonNull
    public IapTask<Void> setup(@Nullable String userId, @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        return new SetupTask(iapClient, userId, setupFinishedListener);
    }

    @NonNull
    public IapTask<Void> login(@Nullable String userId) {
        return new LoginTask(iapClient, userId);
    }

    /**
     * The returned Pair holds valid products with store details first and rejected products
     * second.
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> queryProductDetails(@Nullable String userId) {
        return new QueryProductsDetailsTask(iapClient, userId);
    }

    /**
     * The constructor unpacks params into product id, developer payload and extras. The task keeps
     * no reference to params itself.
     */
    @NonNull
    public IapTask<Void> launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params, @Nullable String userId) {
        return new LaunchPurchaseFlowTask(iapClient, activity, params, userId);
    }

    /**
     * Despite the generic name, this builds a LaunchLoginFlowTask.
     */
    @NonNull
    public IapTask<Void> launchFlow(@NonNull Activity activity, @Nullable String userId) {
        return new LaunchLoginFlowTask(iapClient, activity, userId);
    }

    @NonNull
    public IapTask<Void> launchUpdateOrInstallFlow(@NonNull Activity activity, @Nullable String userId) {
        return new LaunchUpdateOrInstallFlowTask(iapClient, activity, userId);
    }

    /**
     * The purchases list may be null. The result and the list are handed to UpdatePurchasesTask as given.
     */
    @NonNull
    public IapTask<List<IapPurchaseResult>> processUpdatedPurchases(@NonNull IapResult result, @Nullable List<OneStoreClient.UpdatedPurchase> purchases, @Nullable String userId) {
        return new UpdatePurchasesTask(iapClient, result, purchases, userId);
    }

    @NonNull
    public IapTask<List<IapPurchase>> queryConsumablePurchases(@Nullable String userId, boolean isQueryAllStores) {
        return new QueryConsumablePurchasesTask(iapClient, userId, isQueryAllStores);
    }

    /**
     * Passing false makes the task throw FEATURE_NOT_SUPPORTED once its user check has passed.
     */
    @NonNull
    public IapTask<List<IapPurchase>> queryActivatedPurchases(@Nullable String userId, boolean isQueryAllStores) {
        return new QueryActivatedPurchasesTask(iapClient, userId, isQueryAllStores);
    }

}
