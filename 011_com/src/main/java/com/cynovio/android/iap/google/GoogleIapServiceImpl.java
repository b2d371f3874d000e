package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.tasks.IapTaskFactory;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * The {@code GoogleIapService} subclass for the Google billing service.
 *
 * @see IapService
 */
class GoogleIapServiceImpl extends GoogleIapService implements GoogleIapClient.UpdatedPurchasesListener {
    private static final String TAG = "GoogleIapService";

    /**
     * The context given at creation.
     */
    @NonNull
    private final Context appContext;
    /**
     * The IAP client.
     */
    @NonNull
    private final GoogleIapClient client;

    /**
     * The object to be used for exclusive processing(mutex).
     */
    @NonNull
    private final Object stateLock = new Object();
    /**
     * The task executor to execute in-app tasks.
     */
    @Nullable
    private IapTaskExecutor taskExecutor;
    /**
     * The flag indicating whether the service has been set up.
     */
    private boolean setupStarted;

    /**
     * The current IAP account information.
     */
    @Nullable
    private IapAccount iapAccount;

    /**
     * The listener to be called when updated purchases are available.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Constructor
     *
     * @param context the context
     * @param appKey the application key
     * @param purchasesUpdatedListener the listener to be called when updated purchases are available
     * @param serviceZone the service zone to request the IAP
     */
    GoogleIapServiceImpl(@NonNull Context context,
                                @NonNull String appKey,
                                @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener,
                                @NonNull ServiceZone serviceZone) {
        this.appContext = context;
        // The client reports purchase updates back to this object through onUpdatedPurchases.
        this.client = new GoogleIapClient.GoogleIapClientBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchasesUpdatedListener(this)
                .build();
        this.iapAccount = null;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Call the login interface to update the account using a {@code IapTask}.
     *
     * @param iapAccount the new account information
     */
    private void updateAccount(@NonNull IapAccount iapAccount) {
        // The login result is discarded. Before setup or after dispose the login is dropped
        // without notice.
        executeTask(
                IapTaskFactory.create(client)
                        .login(iapAccount),
                emptyCallback());
    }

    /**
     * Notifies the completed updated purchases.
     *
     * @param purchaseResults the updated purchases
     */
    private void notifyPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults) {
        // The listener is read when the runnable runs on the UI thread, so an update posted just
        // before dispose is dropped instead of delivered.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    /**
     * A general-purpose method to call an asynchronous method.
     *
     * @param task the task to execute asynchronously
     * @param callback the callback object to be called with the result of the asynchronous task
     * @param <T> the type of task result
     */
    private <T> void executeTask(@NonNull IapTask<T> task, @NonNull BiConsumer<IapResult, T> callback) {
        // The executor is copied to a local once, so a concurrent dispose that nulls the field
        // cannot cause a null dereference between the check and the call. When the service is not
        // set up, the callback runs at once on the caller's thread with SERVICE_DISCONNECTED and
        // null data.
        IapTaskExecutor executor;
        if (setupStarted && (executor = taskExecutor) != null) {
            executor.execute(task, callback);
            return;
        }

        // The service is not set up.
        callback.accept(IapResults.SERVICE_DISCONNECTED, null);
    }

    @NonNull
    private static BiConsumer<IapResult, Void> emptyCallback() {
        // Used where only the side effect of a task matters and its result is ignored.
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void aVoid) {
                // do nothing.
            }
        };
    }

    /**
     * Initialization method for the Google billing service.
     *
     * @param setupFinishedListener the listener to be called when setup is finished
     */
    @Override
    @UiThread
    public void startSetup(@NonNull IapService.SetupFinishedListener setupFinishedListener) {
        // The setup task below runs directly rather than through the executor, so it does not
        // depend on setupStarted.
        IapLog.d(TAG, "Start setup the google billing service." +
                "\n- appKey: " + client.getAppKey() +
                "\n- serviceZone: " + client.getServiceZone());

        Validate.runningOnUiThread("GoogleIapService#startSetup() method should be called from the UI thread");

        // run setup api
        IapTaskFactory.create(client)
                .setup(iapAccount, setupFinishedListener)
                .execute(emptyCallback());
        // Created before setupStarted is set, so updateAccount below finds an executor instead of
        // reporting SERVICE_DISCONNECTED.
        taskExecutor = new IapTaskExecutor();

        // log in the current account, if any
        synchronized (stateLock) {
            // Setting the flag and reading the account under one lock pairs with setUserId. A user
            // id set concurrently is either logged in there or picked up here, never missed.
            setupStarted = true;
            IapAccount iapAccount = this.iapAccount;
            if (iapAccount != null) {
                updateAccount(iapAccount);
            }
        }

        SdkUsageAudit.logUsage(appContext, "iap-google");
    }

    /**
     * Finalization of the Google billing service.
     */
    @Override
    @UiThread
    public void dispose() {
        IapLog.i(TAG, "Dispose the google billing service.");

        Validate.runningOnUiThread("GoogleIapService#dispose() method should be called from the UI thread");

        synchronized (stateLock) {
            // Clearing the account means getUserId returns null afterwards. A later startSetup
            // logs in no one until setUserId is called again.
            setupStarted = false;
            iapAccount = null;
        }

        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            // With the executor gone, every later call reports SERVICE_DISCONNECTED through its
            // callback.
            taskExecutor = null;
        }

        // Pending UI-thread purchase-update notifications check this field, so none reach the
        // listener after dispose. Response listeners held by the callback classes are not cleared
        // and can still fire.
        purchasesUpdatedListener = null;

        client.dispose();
    }

    /**
     * Set the user identifier.
     *
     * @param newUserId the new user id
     */
    @Override
    public void setUserId(@Nullable String newUserId) {
        // The whole update runs under stateLock so it cannot interleave with startSetup or
        // dispose.
        synchronized (stateLock) {
            IapLog.d(TAG, "Set the user id: " + newUserId);

            String currentUserId = null;
            if (iapAccount != null) {
                currentUserId = iapAccount.getAccountId();
            }

            // equals to previous.
            if (TextUtils.equals(currentUserId, newUserId)) {
                return;
            }

            // update the account
            iapAccount = null;
            if (!TextUtil.isEmpty(newUserId)) {
                try {
                    iapAccount = IapAccount.create(newUserId);

                } catch (IapException e) {
                    AuditLogger.createLogger(client)
                            .logException("LOGIN", "LOGIN", TextUtil.emptyStringIfNull(e.getMessage()), iapAccount, e);
                }
            }

            // log in the new account once the service is set up
            if (setupStarted && iapAccount != null) {
                // Before setup the account is only stored; startSetup logs it in later.
                updateAccount(iapAccount);
            }
        }
    }

    /**
     * Get the user identifier.
     *
     * @return the user id
     */
    @Override
    @Nullable
    public String getUserId() {
        synchronized (stateLock) {
            IapAccount iapAccount = this.iapAccount;
            return iapAccount != null ? iapAccount.getAccountId() : null;
        }
    }

    /**
     * Receives the products information, consisting of name, price,
     * and other details, from the Store.
     *
     * @param activity the activity to launch the query products dialog.
     * @param productDetailsResponseListener the listener to be called when the product detail query is completed
     */
    @Override
    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull IapService.ProductDetailsResponseListener productDetailsResponseListener) {
        IapLog.i(TAG, "Query the product details.");

        // iapAccount is read without stateLock and is null when no user id is set.
        executeTask(IapTaskFactory.create(client)
                           .queryProducts(iapAccount),
                    new ProductDetailsCallback(this, productDetailsResponseListener));
    }

    /**
     * Initiates the UI flow for the purchase flow in an activity.
     *
     * @param activity the activity to launch the purchase dialog.
     * @param purchaseFlowParams the purchase flow params
     */
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams purchaseFlowParams) {
        IapLog.d(TAG, "Launch the purchase flow: " + purchaseFlowParams);
        // Only a failure to launch is reported here, as a single result through the
        // purchases-updated listener. Completed purchases arrive later via onUpdatedPurchases.
        executeTask(
                IapTaskFactory.create(client)
                        .launchPurchaseFlow(activity, iapAccount, purchaseFlowParams),
                new BiConsumer<IapResult, Void>() {
                    @Override
                    public void accept(IapResult iapResult, Void aVoid) {
                        if (iapResult.isFailure()) {
                            IapPurchaseResult result = new IapPurchaseResult(iapResult);
                            notifyPurchasesUpdated(Collections.singletonList(result));
                        }
                    }
                });
    }

    /**
     * Get the list of consumable products purchased by a user.
     *
     * @param activity the activity to launch the purchases query dialog.
     * @param purchasesResponseListener the listener to be called when the purchases query is completed
     * @see #queryConsumablePurchases(Activity, IapQueryPurchasesParams, IapService.PurchasesResponseListener)
     */
    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapService.PurchasesResponseListener purchasesResponseListener) {
        // This overload queries only the current store, whereas queryActivatedPurchases without
        // params queries all stores.
        queryConsumablePurchases(activity,
                                 new IapQueryPurchasesParams.Builder()
                                         .setQueryAllStores(false)
                                         .build(),
                                 purchasesResponseListener);
    }

    /**
     * Get the list of consumable products purchased by a user.
     *
     * @param activity the activity to launch the purchases query dialog.
     * @param queryPurchasesParams the query purchases params
     * @param purchasesResponseListener the listener to be called when the purchases query is completed
     * @see #queryActivatedPurchases(Activity, IapQueryPurchasesParams, IapService.PurchasesResponseListener)
     */
    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapQueryPurchasesParams queryPurchasesParams,
                                         @NonNull IapService.PurchasesResponseListener purchasesResponseListener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        // Consumable purchases come from queryPurchases and activated ones from
        // queryPurchaseHistory; both take the same all-stores flag.
        executeTask(IapTaskFactory.create(client)
                            .queryPurchases(iapAccount, queryPurchasesParams.isQueryAllStores()),
                    new ConsumablePurchasesCallback(this, purchasesResponseListener));
    }

    /**
     * Get the list of activated products purchased by the user, searched in all stores.
     *
     * @param activity the activity to launch the purchases query dialog.
     * @param purchasesResponseListener the listener to be called when the purchases query is completed
     * @see #queryActivatedPurchases(Activity, IapQueryPurchasesParams, IapService.PurchasesResponseListener)
     */
    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull IapService.PurchasesResponseListener purchasesResponseListener) {
        IapLog.i(TAG, "Query the activated purchases.");

        queryActivatedPurchases(activity,
                                new IapQueryPurchasesParams.Builder()
                                        .setQueryAllStores(true)
                                        .build(),
                                purchasesResponseListener);
    }

    /**
     * Get the list of activated products purchased by the user.
     *
     * @param activity the activity to launch the purchases query dialog.
     * @param queryPurchasesParams the query purchases params
     * @param purchasesResponseListener the listener to be called when the purchases query is completed
     * @see #queryConsumablePurchases(Activity, IapQueryPurchasesParams, IapService.PurchasesResponseListener)
     */
    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull IapQueryPurchasesParams queryPurchasesParams,
                                        @NonNull IapService.PurchasesResponseListener purchasesResponseListener) {
        IapLog.i(TAG, "Query the activated purchases.");

        executeTask(IapTaskFactory.create(client)
                            .queryPurchaseHistory(iapAccount, queryPurchasesParams.isQueryAllStores()),
                    new ActivatedPurchasesCallback(this, purchasesResponseListener));
    }

    /**
     * Searches the subscription information of all subscription
     * products purchased by the user and provides a list of information.
     *
     * @param activity the activity to launch the subscriptions status dialog.
     * @param includeExpiredSubscriptions whether to include expired subscriptions
     * @param subscriptionsStatusResponseListener the listener to be called when the subscriptions status query is completed
     */
    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity,
                                         boolean includeExpiredSubscriptions,
                                         @NonNull IapService.SubscriptionsStatusResponseListener subscriptionsStatusResponseListener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        executeTask(IapTaskFactory.create(client)
                            .querySubscriptionStatuses(iapAccount, includeExpiredSubscriptions),
                    new SubscriptionsStatusCallback(this, subscriptionsStatusResponseListener));
    }


    // Interface method for the UpdatedPurchasesListener.
    @Override
    public void onUpdatedPurchases(@NonNull IapResult iapResult,
                                   @Nullable List<GoogleIapClient.UpdatedPurchase> updatePurchases) {
        IapLog.d(TAG, "Purchases updated." +
                "\n- code: " + iapResult.getCode() +
                "\n- message: " + iapResult.getMessage() +
                "\n- purchases: " + updatePurchases);

        // If the service is not set up, the callback gets a null list and nothing is notified.
        // Only a non-empty list reaches the listener; the overall result itself is never
        // forwarded.
        executeTask(IapTaskFactory.create(client)
                            .processUpdatedPurchases(iapAccount, iapResult, updatePurchases),
                new BiConsumer<IapResult, List<IapPurchaseResult>>() {
                    @Override
                    public void accept(@NonNull IapResult result,
                                       @Nullable List<IapPurchaseResult> purchaseResults) {
                        if (purchaseResults != null && !purchaseResults.isEmpty()) {
                            notifyPurchasesUpdated(purchaseResults);
                        }
                    }
                });
    }

    /**
     * Wrapping class for the {@code responseListener}.
     */
    class ProductDetailsCallback implements
            BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>> {
        final GoogleIapServiceImpl outer;
        final IapService.ProductDetailsResponseListener listener;

        ProductDetailsCallback(GoogleIapServiceImpl outer,
                               IapService.ProductDetailsResponseListener listener) {
            this.outer = outer;
            this.listener = listener;
        }

        public void onProductDetails(@NonNull final IapResult result,
                                     @Nullable final Pair<List<IapProductDetails>, List<IapProduct>> productInfo) {
            // Delivered on the UI thread. A null productInfo reaches the listener as two null
            // lists alongside the result.
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<IapProductDetails> productDetails = null;
                    List<IapProduct> unknownSkuPurchases = null;
                    if (productInfo != null) {
                        productDetails = productInfo.first;
                        unknownSkuPurchases = productInfo.second;
                    }
                    listener.onProductDetailsResponse(result, productDetails, unknownSkuPurchases);
                }
            });
        }

        @Override
        public void accept(@NonNull IapResult result,
                           @Nullable Pair<List<IapProductDetails>, List<IapProduct>> productInfo) {
            onProductDetails(result, productInfo);
        }
    }

    /**
     * Wrapping class for the {@code responseListener}.
     */
    class ConsumablePurchasesCallback extends PurchasesCallback {

        /**
         * Differs from PurchasesCallback only in naming; delivery is identical.
         */
        ConsumablePurchasesCallback(GoogleIapServiceImpl outer,
                                    IapService.PurchasesResponseListener listener) {
            super(outer, listener);
        }

        public void onConsumablePurchases(final IapResult result, final List<IapPurchase> iapPurchases) {
            onPurchases(result, iapPurchases);
        }

        @Override
        public void accept(IapResult result, List<IapPurchase> iapPurchases) {
            onConsumablePurchases(result, iapPurchases);
        }
    }

    /**
     * Wrapping class for the {@code responseListener}.
     */
    class ActivatedPurchasesCallback extends PurchasesCallback {
        ActivatedPurchasesCallback(GoogleIapServiceImpl outer,
                                   IapService.PurchasesResponseListener listener) {
            super(outer, listener);
        }

        public void onActivatedPurchases(final IapResult result, final List<IapPurchase> iapPurchases) {
            onPurchases(result, iapPurchases);
        }

        @Override
        public void accept(IapResult result, List<IapPurchase> iapPurchases) {
            onActivatedPurchases(result, iapPurchases);
        }
    }

    /**
     * Wrapping class for the {@code purchasesResponseListener}.
     */
    class PurchasesCallback implements BiConsumer<IapResult, List<IapPurchase>> {
        final GoogleIapServiceImpl outer;
        final IapService.PurchasesResponseListener listener;

        PurchasesCallback(GoogleIapServiceImpl outer,
                          IapService.PurchasesResponseListener purchasesResponseListener) {
            this.outer = outer;
            this.listener = purchasesResponseListener;
        }

        /**
         * Delivered on the UI thread with the result and list as received. The list is null when
         * the service was not set up.
         */
        public void onPurchases(final IapResult result, final List<IapPurchase> iapPurchases) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesResponse(result, iapPurchases);
                }
            });
        }

        @Override
        public void accept(IapResult result, List<IapPurchase> iapPurchases) {
            onPurchases(result, iapPurchases);
        }
    }

    /**
     * Wrapping class for the {@code subscriptionsStatusResponseListener}.
     */
    class SubscriptionsStatusCallback
            implements BiConsumer<IapResult, List<IapSubscriptionStatus>> {
        final GoogleIapServiceImpl outer;
        final IapService.SubscriptionsStatusResponseListener listener;

        SubscriptionsStatusCallback(GoogleIapServiceImpl outer,
                                    IapService.SubscriptionsStatusResponseListener subscriptionsStatusResponseListener) {
            this.outer = outer;
            this.listener = subscriptionsStatusResponseListener;
        }

        public void onSubscriptionsStatus(final IapResult result, final List<IapSubscriptionStatus> iapPurchases) {
            // Delivered on the UI thread. The list is null when the service was not set up.
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSubscriptionsStatusResponse(result, iapPurchases);
                }
            });
        }

        @Override
        public void accept(IapResult result, List<IapSubscriptionStatus> iapPurchases) {
            onSubscriptionsStatus(result, iapPurchases);
        }
    }
}
