/*
 * Implements the Galaxy purchase service by queuing store work on one lazily created single-thread
 * executor and posting results back to the UI thread. Public methods snapshot userId when called
 * and pass it into a task that runs against the shared serviceHelper and reports through the
 * caller's listener or, for purchases, through purchasesUpdatedListener. This object is handed to
 * serviceHelper as its purchase-updated listener, so store purchase callbacks come in through
 * onPurchaseUpdated. setupFinished and userId together decide when a reprocess sync runs: after
 * setup if an ID is already set, or on setUserId once setup has finished. dispose() must run on
 * the UI thread and drops the listener, executor and user ID.
 */
package com.cynovio.android.iap.galaxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class GalaxyIapServiceImpl extends GalaxyIapService implements com.cynovio.android.iap.galaxy.client.PurchaseClient.PurchaseUpdatedListener {
    private static final String TAG = "GalaxyStoreIapService";

    @NonNull
    private final Context context;

    // Helper service helps to call the billing APIs.
    @NonNull
    final GalaxyIapHelper serviceHelper;

    // Billing service delegates updating purchases callbacks to the listener.
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Read once per public call, so a queued task keeps the ID it was created with even if
     * setUserId changes it later.
     */
    @Nullable
    private String userId;

    /**
     * Set when initialize reports back, whether it succeeded or not; until then setUserId only
     * stores the ID and leaves the sync to the setup callback.
     */
    private boolean setupFinished;

    /**
     * Created on first use by getExecutor and cleared by dispose; with a single thread, queued
     * tasks run one at a time in submission order.
     */
    @Nullable
    private ExecutorService executorService;

    /**
     * Passes itself to GalaxyIapHelper as the purchase-updated listener, so store purchase
     * callbacks reach onPurchaseUpdated.
     */
    GalaxyIapServiceImpl(@NonNull Context context, @NonNull String appKey,
                         @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener, @NonNull ServiceZone serviceZone) {
        this.context                  = context;
        this.serviceHelper            = new GalaxyIapHelper(context, appKey, serviceZone, this);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Queues a reprocess of the user's purchases for the type "item"; an IapException is
     * swallowed, so a failed sync reports nothing and is not retried here.
     */
    private void syncItems(@NonNull final String userId) {
        Runnable syncTask = new Runnable() {
            @Override
            public void run() {
                try {
                    new ReprocessPurchasesTask(serviceHelper, new String[]{"item"},
                            userId).call();
                } catch (IapException ignored) {
                }
            }
        };

        getExecutor().execute(syncTask);
    }

    /**
     * Blocks through preparation, reservation and payment approval, so it must run on the
     * executor; launchPurchaseFlow turns an IapException from here into a failed
     * IapPurchaseResult.
     */
    @WorkerThread
    private void runLaunchPurchaseFlow(@NonNull IapPurchaseFlowParams params,
                                       @Nullable String userId) throws IapException {
        new LaunchPurchaseFlowTask(serviceHelper, params.getProductId(), userId,
                params.getDeveloperPayload(), params.getExtras()).call();
    }

    /**
     * The listener field is read inside the posted runnable, not here, so a dispose() that runs on
     * the UI thread before the post is delivered suppresses the callback.
     */
    private void notifyPurchasesUpdated(@NonNull final IapPurchaseResult purchaseResult) {
        final List purchases = Collections.singletonList(purchaseResult);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchases);
                }
            }
        });
    }

    /**
     * After dispose() has cleared the field, the next call creates a fresh executor.
     */
    @NonNull
    private ExecutorService getExecutor() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    /**
     * Initialization is asynchronous; the usage audit below is logged as soon as initialize
     * returns, not when setup finishes.
     */
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the google billing service.\n" +
                "- appKey: " + serviceHelper.getAppKey() + '\n' +
                "- serviceZone: " + serviceHelper.getServiceZone());

        serviceHelper.initialize(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Galaxy setup was successful.");
                }

                // Marked finished even when setup failed, so later setUserId calls sync right away
                // regardless of the setup outcome.
                setupFinished = true;

                // Read when setup finishes, so an ID set while setup was running is synced too.
                final String currentUserId = userId;
                if (!TextUtil.isEmpty(currentUserId)) {
                    syncItems(currentUserId);
                }

                // The sync was only queued, so the caller can hear about setup before that sync
                // has run.
                listener.onSetupFinished(result);
            }
        });

        SdkUsageAudit.logUsage(context, "iap-galaxy");
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones, so pending queries may
     * never call their listeners.
     */
    public void dispose() {
        IapLog.i(TAG, "Dispose the Galaxy billing service.");

        Validate.runningOnUiThread("GalaxyIapService#dispose() method should be called from the UI thread");

        // Remove all callbacks.
        purchasesUpdatedListener = null;

        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        serviceHelper.dispose();

        // Delete all information.
        userId = null;
        setupFinished = true;
    }

    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // An unchanged value, including null to null, returns early, so repeated calls do not
        // queue another sync.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }
        this.userId = userId;

        // Before setup finishes the ID is only stored; the setup callback reads it and syncs then.
        // An empty ID never triggers a sync.
        if (!setupFinished || TextUtil.isEmpty(userId)) {
            return;
        }

        syncItems(this.userId);
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // Taken on the calling thread; the task uses this value even if the ID changes before it
        // runs.
        final String currentUserId = userId;

        // Get the product details from the server and return them.
        ProductDetailsQueryTask task = new ProductDetailsQueryTask(this, currentUserId, listener);

        // Execute task.
        getExecutor().execute(task);
    }

    /**
     * Nothing is returned; a failure inside the flow is reported through purchasesUpdatedListener
     * as a single failed IapPurchaseResult.
     */
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        final String currentUserId = userId;

        Runnable purchaseTask = new Runnable() {
            @Override
            public void run() {
                try {
                    runLaunchPurchaseFlow(params, currentUserId);

                } catch (IapException exception) {
                    IapPurchaseResult purchaseResult = new IapPurchaseResult(exception);
                    notifyPurchasesUpdated(purchaseResult);
                }
            }
        };

        getExecutor().execute(purchaseTask);
    }

    /**
     * Uses params built with setQueryAllStores(false).
     */
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapService.PurchasesResponseListener listener) {
        queryConsumablePurchases(activity, new IapQueryPurchasesParams.Builder()
                .setQueryAllStores(false)
                .build(), listener);
    }

    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapQueryPurchasesParams params,
                                         @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        // Get consuming purchase history information and return it.
        String currentUserId = userId;
        ConsumablePurchasesQueryTask queryTask = new ConsumablePurchasesQueryTask(this, currentUserId, params,
                listener);

        // Execute query task.
        getExecutor().execute(queryTask);
    }

    /**
     * Without params the listener gets FEATURE_NOT_SUPPORTED and a null list, posted to the UI
     * thread like the results of the queued queries.
     */
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // Activated purchases without query parameters are not supported.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    /**
     * Unlike the overload without params, this one queues a real query that passes the params'
     * queryAllStores flag on.
     */
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull IapQueryPurchasesParams params,
                                        @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // Get the activated purchases and return them.
        String currentUserId = userId;
        ActivatedPurchasesQueryTask queryTask = new ActivatedPurchasesQueryTask(this, currentUserId, params,
                listener);

        // Execute query task.
        getExecutor().execute(queryTask);
    }

    /**
     * Always answers FEATURE_NOT_SUPPORTED with a null list on the UI thread;
     * includeExpiredSubscriptions has no effect here.
     */
    public void querySubscriptionsStatus(@NonNull Activity activity,
                                         boolean includeExpiredSubscriptions,
                                         @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        // Subscriptions status query is not supported.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    /**
     * Turns a store purchase callback into an IapPurchase on the executor through
     * UpdatePurchaseTask, using the user ID current when the callback arrived; the task queues
     * behind earlier ones, and success or the exception is reported through
     * notifyPurchasesUpdated.
     */
    @Override
    public void onPurchaseUpdated(@NonNull final com.cynovio.android.iap.galaxy.client.GalaxyStoreResult result,
                      @Nullable final com.cynovio.android.iap.galaxy.client.PurchaseData purchaseData) {
        IapLog.d(TAG, "Purchases updated." +
                "\n- result: " + result);

        final String currentUserId = userId;

        Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult purchaseResult;

                try {
                    // Create order information through purchase information and return it.
                    IapPurchase purchase = new UpdatePurchaseTask(serviceHelper, currentUserId, result,
                            purchaseData).call();

                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), purchase);

                } catch (IapException exception) {
                    purchaseResult = new IapPurchaseResult(exception);
                }

                notifyPurchasesUpdated(purchaseResult);
            }
        };

        getExecutor().execute(updateTask);
    }
}
