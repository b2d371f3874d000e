/*
 * Implements the store's in-app purchase service: work runs on a lazily created single-thread
 * executor, and results are posted to caller listeners on the UI thread. Product-detail queries,
 * consumable queries and purchase launches first pass through ensureLoggedIn. Its
 * AuthCheckRunnable connects the client and, if the user is not logged in, runs the login flow
 * before the real work is queued. onPurchasesUpdated, the PurchaseUpdateListener callback, turns
 * each update into an IapPurchaseResult for the PurchasesUpdatedListener. The setup flag and the
 * user ID decide when purchases are synced in the background; dispose clears both and discards the
 * executor.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.AuditReporter;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.client.OneStoreClient;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class OneStoreIapServiceImpl extends OneStoreIapService implements OneStoreClient.PurchaseUpdateListener {
    private static final String TAG = "OneStoreIapService";

    /**
     * The application environment
     */
    @NonNull
    private Context context;

    /**
     * OneStore manager
     */
    @NonNull
    final OneStoreManager client;

    /**
     * Listener to be notified of purchase update
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Executor service for queries and other operations
     */
    @Nullable
    private ExecutorService executorService;

    /**
     * Whether the setup is finished.
     */
    private boolean setupFinished;

    /**
     * Current user ID, or null after dispose. Each request copies it when made, so a later
     * setUserId does not change a request already in flight; a null or empty value skips purchase
     * sync.
     */
    @Nullable
    private String userId;

    /**
     * Constructor
     *
     * @param context                    Context
     * @param appKey                     The APP key
     * @param purchasesUpdatedListener   The {@link IapService.PurchasesUpdatedListener}
     * @param serviceZone                The service zone
     */
    OneStoreIapServiceImpl(@NonNull Context context,
                           @NonNull String appKey,
                           @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener,
                           @NonNull ServiceZone serviceZone) {
        this.context = context;
        // Passes this object, a OneStoreClient.PurchaseUpdateListener, to the manager;
        // onPurchasesUpdated below is that listener's callback.
        client = new OneStoreManager(context, appKey, serviceZone, this);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Synchronize the in-app purchases of the given user.
     *
     * @param userId The user ID
     */
    private void syncInAppPurchases(@NonNull final String userId) {
        // Runs on the executor, so the sync is serialized with queries and purchase updates;
        // nothing is reported to any listener.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 인앱(inapp) 와 정기결제(subs) 중 인앱결제 구매내역만 조회
                String[] productTypes = new String[] {"inapp"};

                try {
                    ReprocessPurchasesTask task = new ReprocessPurchasesTask(client, productTypes, userId);
                    task.call();

                } catch (IapException e) {
                    // Sync failures are dropped; in this class the next sync is started only by a
                    // later setup or a change of user ID.
                    return;
                }
            }
        };

        getExecutor().execute(runnable);
    }

    /**
     * Ensure the login is on.
     */
    private void ensureLoggedIn(@NonNull Activity activity,
                                @NonNull OneStoreManager.PurchaseFlowListener resultListener,
                                boolean showConfirmDialog) {
        // Built up front so AuthCheckRunnable can run it directly or hand it to the dialog's retry
        // button.
        final LoginFlowRunnable loginFlowRunnable = new LoginFlowRunnable(this, activity, resultListener);

        Runnable runnable = new AuthCheckRunnable(this, resultListener, loginFlowRunnable, showConfirmDialog, activity);
        // The connect call in AuthCheckRunnable runs off the UI thread, and requests are handled
        // one at a time in submission order.
        getExecutor().execute(runnable);
    }

    /**
     * Run a purchase flow configured with the given parameters.
     *
     * @param activity Activity
     * @param params   Parameter for purchase flow.
     * @throws IapException An error occurred during the purchase flow
     */
    @WorkerThread
    private void runPurchaseFlow(@NonNull Activity activity,
                                 @NonNull IapPurchaseFlowParams params,
                                 @Nullable String userId)
            throws IapException {
        // The return value of call() is ignored; a launch error surfaces as an IapException, which
        // launchPurchaseFlow turns into a failed purchase update.
        LaunchPurchaseFlowTask task = new LaunchPurchaseFlowTask(activity,
                client,
                params.getProductId(),
                userId,
                params.getDeveloperPayload(),
                params.getExtras());

        task.call();
    }

    /**
     * Return the executor service.
     *
     * @return The executor service
     */
    @NonNull
    final ExecutorService getExecutor() {
        // Created on first use, and again after dispose shuts the old one down and nulls it; its
        // single thread runs submitted tasks in order.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    /**
     * Notify result of a purchase flow through {@link IapService.PurchasesUpdatedListener}.
     */
    private void notifyPurchasesUpdated(@NonNull final IapPurchaseResult purchaseResult) {
        final List<IapPurchaseResult> purchaseResults = Collections.singletonList(purchaseResult);

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when it is made, so results arriving after
                // dispose are dropped.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    @UiThread
    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore service.\n"
                + "- appKey: " + client.getAppKey() + "\n"
                + "- serviceZone: " + client.getServiceZone());
        Validate.runningOnUiThread("OneStoreIapServiceImpl#startSetup() method should be called from the UI thread");
        
        IapService.SetupFinishedListener setupFinishedListener = new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // Read when setup finishes, so an ID set while setup was running is synced too.
                final String currentUserId = userId;
                // Success and failure both end with the flag set, the optional sync and the
                // listener call; a failure also logs and records a SETUP error.
                if (result.isSuccess()) {
                    IapLog.i(TAG, "OneStore setup was successful.");
                } else {
                    // Error in starting service.
                    IapLog.e(TAG, "Failed to OneStore setup: " + result);
                    IapException exception = new IapException(result);
                    PurchaseLogger.logError(client, "SETUP", exception.getMessage(), currentUserId, exception.getResult());
                }

                // Mark the setup as finished.
                setupFinished = true;

                // Example: setUserId("u1") before setup finishes only stores the ID, because
                // setupFinished is still false; the sync for "u1" starts here instead.
                if (!TextUtil.isEmpty(currentUserId)) {
                    //start data synchronization if user id is set.
                    syncInAppPurchases(currentUserId);
                }

                // Called after the sync is queued, so work the caller submits from this callback
                // runs behind the sync on the executor.
                listener.onSetupFinished(result);
            }
        };

        client.startSetup(setupFinishedListener);

        AuditReporter.report(context, "iap-onestore");
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the OneStore service.");
        Validate.runningOnUiThread("OneStoreIapServiceImpl#dispose() method should be called from the UI thread");

        setupFinished = false;
        purchasesUpdatedListener = null;

        if (executorService != null) {
            // shutdownNow interrupts the running task and drops queued ones; nulling the field
            // makes the next getExecutor call build a fresh executor.
            executorService.shutdownNow();
            executorService = null;
        }

        client.disconnect();

        userId = null;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // TextUtils.equals treats two nulls as equal, so repeating the same ID, null included,
        // neither stores nor syncs anything.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }

        this.userId = userId;

        // Before setup finishes the ID is only stored, and the setup callback syncs it later; a
        // null or empty ID is stored without a sync.
        if (setupFinished && !TextUtil.isEmpty(userId)) {
            syncInAppPurchases(userId);
        }
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // Captured now so the query uses the ID current at request time, even if setUserId changes
        // it before the task runs.
        final String currentUserId = userId;

        // Not run here; ProductDetailsResultListener queues it only after the login check, with
        // the confirm dialog enabled, succeeds.
        Runnable runnable = new ProductDetailsQueryTask(this, currentUserId, listener);

        // Run the query once the login check succeeds
        ProductDetailsResultListener resultListener = new ProductDetailsResultListener(
                this, runnable, listener);
        // ensure the login is on
        ensureLoggedIn(activity, resultListener, true);
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        // Captured before the login check so the purchase is launched for the ID current at call
        // time.
        final String currentUserId = userId;

        final Runnable launchRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    runPurchaseFlow(activity, params, currentUserId);
                } catch (IapException e) {
                    // Launch errors reach the PurchasesUpdatedListener as a failed result on the
                    // UI thread.
                    notifyPurchasesUpdated(new IapPurchaseResult(e));
                }
            }
        };

        // ensure the login is on
        ensureLoggedIn(activity, new OneStoreManager.PurchaseFlowListener() {
            @Override
            public void onResult(@NonNull IapResult result) {
                // The login check for purchases passes false, so there is no confirm dialog and a
                // not-logged-in user goes straight into the login flow; only a successful check
                // queues the launch.
                if (result.isSuccess()) {
                    getExecutor().execute(launchRunnable);

                } else {
                    // A failed login check is reported as a failed purchase result, since
                    // purchases have no per-call listener.
                    notifyPurchasesUpdated(new IapPurchaseResult(result));
                }
            }
        }, false);

    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapService.PurchasesResponseListener listener) {

        //기본은 현재스토어 구매내역을 가져온다
        IapQueryPurchasesParams params = new IapQueryPurchasesParams.Builder()
                .setQueryAllStores(false)
                .build();

        queryConsumablePurchases(activity, params, listener);
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull IapQueryPurchasesParams params,
                                         @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        final String currentUserId = userId;

        // Queued only after the login check succeeds; on failure, ActivatedPurchasesResultListener
        // reports the result with a null list.
        Runnable runnable = new ConsumablePurchasesQueryTask(this, currentUserId, params, listener);

        // Run the query once the login check succeeds
        ActivatedPurchasesResultListener flowResultListener = new ActivatedPurchasesResultListener(
                this, runnable, listener);
        // ensure the login is on
        ensureLoggedIn(activity, flowResultListener, true);
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        final Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                // This overload answers FEATURE_NOT_SUPPORTED with a null list without contacting
                // the client; the overload that takes query parameters runs the actual query.
                final IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onPurchasesResponse(result, null);
            }
        };

        UiThreadHelper.runOnUiThread(queryRunnable);
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull IapQueryPurchasesParams params,
                                        @NonNull IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        final String currentUserId = userId;

        // Unlike the consumable query, no ensureLoggedIn step comes first, and the task posts its
        // own response to the UI thread.
        Runnable runnable = new ActivatedPurchasesQueryTask(this, currentUserId, params, listener);
        //구매내역 조회는 로그인 처리없이 비동기로 처리한다.
        getExecutor().execute(runnable);
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity,
                                         boolean includeExpiredSubscriptions,
                                         @NonNull final IapService.SubscriptionsStatusResponseListener listener) {

        IapLog.i(TAG, "Query the subscriptions status.");

        final Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                // Subscription status is not supported here: the listener gets
                // FEATURE_NOT_SUPPORTED and a null list, posted to the UI thread.
                final IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onSubscriptionsStatusResponse(result, null);
            }
        };

        UiThreadHelper.runOnUiThread(queryRunnable);

    }

    @Override
    public void onPurchasesUpdated(@NonNull final OneStoreResult result,
                                   @Nullable final OneStorePurchase purchaseData) {

        IapLog.d(TAG, "Purchases updated.\n"
                + "- result: " + result + "\n"
                + "- purchases: " + purchaseData);

        // Copied on the calling thread before the update is queued, so the update uses the ID
        // current when it arrived.
        final String currentUserId = userId;

        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult purchaseResult;

                try {
                    // The response code and the possibly null purchase data both go to
                    // UpdatePurchaseTask, which either returns the purchase or throws.
                    UpdatePurchaseTask task = new UpdatePurchaseTask(client, currentUserId, result.getResponseCode(), purchaseData);
                    IapPurchase purchase = task.call();
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), purchase);

                } catch (IapException e) {
                    // A failure becomes an IapPurchaseResult built from the exception, so the
                    // listener hears back on both paths.
                    purchaseResult = new IapPurchaseResult(e);
                }
                notifyPurchasesUpdated(purchaseResult);
            }
        };

        // Runs on the executor, so purchase updates are processed in arrival order and after any
        // work queued earlier.
        getExecutor().execute(updateRunnable);
    }
}
