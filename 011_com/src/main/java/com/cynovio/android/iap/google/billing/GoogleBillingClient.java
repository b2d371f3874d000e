/*
 * Adapts the Play Billing BillingClient to BillingClientApi. Every operation goes through
 * startConnection and connectBillingClient, which check the connection state and connect or poll;
 * the operation's ConnectionListener then either reports the error to the caller's listener or
 * forwards the request to billingClient. Blocking variants call their async variant with a
 * callback that fills a BlockingResult, then wait on it. startSetup creates billingClient and
 * dispose clears it, so operations outside that window get CLIENT_NULL. Purchase updates from the
 * library reach onPurchasesUpdated and are passed to the registered listener on the UI thread.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

class GoogleBillingClient implements BillingClientApi, PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingClientImpl";
    private static final int NO_CONNECTION_STATE = -1;

    /**
     * Package-visible so LaunchFlowListener and LaunchFlowRunnable can read it. It is null before
     * startSetup and after dispose, and every operation checks it after connecting.
     */
    @Nullable BillingClient billingClient;

    @NonNull private final Context context;
    @Nullable private PurchasesUpdatedListener purchaseListener;

    GoogleBillingClient(@NonNull Context context) {
        this(context, null);
    }

    GoogleBillingClient(@NonNull Context context, @Nullable PurchasesUpdatedListener purchasesUpdatedListener) {
        // Keeping the application context means the client does not hold on to whatever Context
        // was passed in, such as an Activity.
        this.context = context.getApplicationContext();
        this.purchaseListener = purchasesUpdatedListener;
    }

    @NonNull
    @Override
    public String getVersion() {
        // A fixed string; it is not read from the billing library at runtime.
        return "7.1.1";
    }

    /**
     * Called when the billing library notifies that purchases are updated.
     *
     * @param billingResult An instance of {@link BillingResult} that has the response code.
     * @param purchases A list of updated purchases.
     */
    @UiThread
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        IapLog.i(TAG, "Purchase updated.");

        // A successful update without purchases has nothing to report.
        if (BillingResults.isSuccess(billingResult) && (purchases == null || purchases.isEmpty())) {
            return;
        }

        // Errors are forwarded even when purchases is null, and so are successful updates that
        // carry at least one purchase.
        notifyPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Indicates that the purchases have been updated.
     */
    @AnyThread
    void notifyPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // The listener field is read when the runnable runs on the UI thread, not when it is
        // posted, so a listener set or cleared in between is the one used; with no listener the
        // event is dropped.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchaseListener != null) {
                    purchaseListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    @Override
    @UiThread
    public void startSetup(@NonNull SetupListener listener) {
        log("Starting setup.");
        // createBillingClient repeats this same UI-thread check, so setup must start on the UI
        // thread.
        Validate.runningOnUiThread();

        // A new BillingClient, with this object as its purchases listener, replaces the field
        // before connecting.
        billingClient = createBillingClient();
        // SetupListenerWrapper posts the connection result to the caller's listener on the UI
        // thread.
        startConnection(new SetupListenerWrapper(this, listener));
    }

    /**
     * Ends connection to {@link BillingClient} and releases it.
     */
    @UiThread
    @Override
    public void dispose() {
        log("Disposing the billing client.");
        Validate.runningOnUiThread();

        if (billingClient != null) {
            billingClient.endConnection();
        }

        // Clearing the field makes later operations report CLIENT_NULL until startSetup runs
        // again.
        billingClient = null;
    }

    @Override
    public void setPurchaseListener(@Nullable PurchasesUpdatedListener listener) {
        this.purchaseListener = listener;
    }

    @AnyThread
    @Override
    public void launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        // launchBillingFlow takes no listener, so LaunchFlowListener reports connection failures
        // through the purchase listener instead.
        startConnection(new LaunchFlowListener(this, activity, params));
    }

    /**
     * Gets a list of {@link SkuDetails} for a list of SKUs, in batch.
     * This method is blocking call. So you shouldn't call this method on UI thread.
     *
     * @throws BillingException Throws if an error occurs while waiting the result.
     */
    @NonNull
    @WorkerThread
    @Override
    public List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params) throws BillingException, InterruptedException {
        // A CONNECTING client is polled through runnables posted to the UI thread, so blocking
        // that thread here would keep the result from ever arriving.
        Validate.runningNotOnUiThread();

        // No timeout is given, so awaitData waits until the listener below fires.
        final BlockingResult<List<SkuDetails>> result = new BlockingResult<>();
        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @AnyThread
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // This may run on any thread; setResult wakes the waiting awaitData call.
                result.setResult(billingResult, skuDetailsList);
            }
        });

        // awaitData throws BillingException for an error result; a success that came with a null
        // list becomes NO_DATA below.
        final List<SkuDetails> skuDetailsList = result.awaitData();
        if (skuDetailsList != null) {
            return skuDetailsList;
        }
        throw new BillingException(BillingErrors.NO_DATA);
    }

    /**
     * Gets a list of {@link SkuDetails} for a list of SKUs, in batch.
     * A notification is sent to the specified {@link SkuDetailsResponseListener} listener when the query has completed.
     */
    @AnyThread
    @Override
    public void querySkuDetailsAsync(@NonNull final SkuDetailsParams params, @NonNull final SkuDetailsResponseListener listener) {
        startConnection(new ConnectionListener() {
            @AnyThread
            @Override
            public void onConnectionResult(@NonNull BillingResult billingResult) {
                // Connection errors reach the caller unchanged, with a null list.
                if (BillingResults.isError(billingResult)) {
                    listener.onSkuDetailsResponse(billingResult, null);
                    return;
                }
                // Checked again because dispose can clear the field after the connection result is
                // delivered.
                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingErrors.CLIENT_NULL, null);
                    return;
                }

                // The caller's listener goes straight to the library, so it receives the library's
                // result as is.
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * Fetches the purchases of the given product type.
     * This method is blocking call. So you shouldn't call this method on UI thread.
     *
     * @throws BillingException Thrown if an error occurs while waiting the result.
     */
    @NonNull
    @WorkerThread
    @Override
    public List<Purchase> queryPurchases(@NonNull final String productType) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult<List<Purchase>> result = new BlockingResult<>();
        queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @AnyThread
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                // The result and list are stored together, so awaitData sees both once it wakes.
                result.setResult(billingResult, purchases);
            }
        });

        final List<Purchase> purchases = result.awaitData();
        if (purchases != null) {
            return purchases;
        }
        throw new BillingException(BillingErrors.NO_DATA);
    }

    /**
     * Fetches the purchases of the given product type asynchronously.
     */
    @AnyThread
    @Override
    public void queryPurchasesAsync(@NonNull final String productType, @NonNull final PurchasesResponseListener listener) {
        startConnection(new ConnectionListener() {
            @AnyThread
            @Override
            public void onConnectionResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    // Errors come with an empty list rather than null, to match the non-null
                    // purchases parameter.
                    listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
                    return;
                }
                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(BillingErrors.CLIENT_NULL, new ArrayList<Purchase>());
                    return;
                }

                // Only the product type is set on the query.
                final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();

                billingClient.queryPurchasesAsync(params, listener);
            }
        });
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull final ConsumeParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        // Consuming yields only a status, so the purchase token passed back is not kept.
        final BlockingResult<String> result = new BlockingResult<>();
        consumePurchaseAsync(params, new ConsumeResponseListener() {
            @AnyThread
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                result.setResult(billingResult, null);
            }
        });

        // The return value is ignored: awaitData throws on an error result and returns null on
        // success.
        result.awaitData();
    }

    /**
     * Consumes a given in-app product.
     *
     * @param listener See {@link ConsumeResponseListener#onConsumeResponse(BillingResult, String)}.
     */
    @AnyThread
    @Override
    public void consumePurchaseAsync(@NonNull final ConsumeParams params, @NonNull final ConsumeResponseListener listener) {
        startConnection(new ConnectionListener() {
            @AnyThread
            @Override
            public void onConnectionResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    // Error callbacks pass back the token from params, so the caller can tell
                    // which purchase failed.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }
                if (billingClient == null) {
                    listener.onConsumeResponse(BillingErrors.CLIENT_NULL, params.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(params, listener);
            }
        });
    }

    @WorkerThread
    @Override
    public void acknowledgePurchase(@NonNull final AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        // Acknowledging carries no data, so the BlockingResult is typed Void and holds only the
        // result.
        final BlockingResult<Void> result = new BlockingResult<>();
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @AnyThread
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                result.setResult(billingResult, null);
            }
        });

        // Only the thrown exception matters; on success the method just returns.
        result.awaitData();
    }

    /**
     * Acknowledges that your app has given the in-app product to the user.
     */
    @AnyThread
    @Override
    public void acknowledgePurchaseAsync(@NonNull final AcknowledgePurchaseParams params, @NonNull final AcknowledgePurchaseResponseListener listener) {
        startConnection(new ConnectionListener() {
            @AnyThread
            @Override
            public void onConnectionResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }
                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingErrors.CLIENT_NULL);
                    return;
                }

                // Passes the caller's listener to the library, so it receives the acknowledgement
                // result unchanged.
                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    /**
     * Establishes a connection to Google Billing.
     */
    @AnyThread
    private void startConnection(@NonNull final ConnectionListener listener) {
        log("Start service connection.");
        // onBillingServiceDisconnected is ignored, so a disconnect is not reported to the pending
        // operation; each later operation checks the connection state again.
        connectBillingClient(new BillingClientStateListener() {
            @AnyThread
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                listener.onConnectionResult(billingResult);
            }

            @AnyThread
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @VisibleForTesting
    @AnyThread
    void connectBillingClient(@NonNull final BillingClientStateListener listener) {
        // Covers calls made before startSetup or after dispose: the listener gets CLIENT_NULL
        // right away.
        if (billingClient == null) {
            listener.onBillingSetupFinished(BillingErrors.CLIENT_NULL);
            return;
        }

        final int connectionState = billingClient.getConnectionState();
        // connectionStateName runs before the switch, so an unknown state throws there first.
        log("Current connection state: " + connectionStateName(connectionState));

        switch (connectionState) {
            case BillingClient.ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                // An established connection is reused without calling startConnection again.
                listener.onBillingSetupFinished(BillingErrors.OK);
                break;

            case BillingClient.ConnectionState.CONNECTING:
                // Wait a bit, then check the connection state again.
                log("Billing service is connecting.");
                // Polls every 10 ms through the UI thread, with no retry limit, until the state
                // leaves CONNECTING. Each retry is a new posted runnable, so the call stack does
                // not grow.
                postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectBillingClient(listener);
                    }
                }, 10);
                break;

            case BillingClient.ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");
                // Both library callbacks are forwarded to the caller's listener, with logging only
                // in between.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        log("Billing setup is finished. Response code: " + billingResult.getResponseCode());
                        if (BillingResults.isSuccess(billingResult)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }
                        listener.onBillingSetupFinished(billingResult);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");
                        listener.onBillingServiceDisconnected();
                    }
                });
                break;

            default:
                // CLOSED, and any unknown state, ends here, so the operation's caller gets an
                // IllegalStateException rather than a listener callback.
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @NonNull
    private String connectionStateName(int connectionState) {
        final String connectionName;
        switch (connectionState) {
            case BillingClient.ConnectionState.CLOSED:
                connectionName = "CLOSED";
                break;

            case BillingClient.ConnectionState.CONNECTING:
                connectionName = "CONNECTING";
                break;

            case BillingClient.ConnectionState.CONNECTED:
                connectionName = "CONNECTED";
                break;

            case BillingClient.ConnectionState.DISCONNECTED:
                connectionName = "DISCONNECTED";
                break;

            default:
                throw new IllegalStateException("Invalid connection state.");
        }
        return connectionName;
    }

    @VisibleForTesting
    @NonNull
    BillingClient createBillingClient() {
        Validate.runningOnUiThread();

        final PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // setListener(this) routes every purchase update from the library through
        // onPurchasesUpdated.
        return BillingClient
                .newBuilder(context)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();
    }

    @VisibleForTesting
    void postOnUiThreadDelayed(@NonNull Runnable runnable, long delayMillis) {
        // Kept separate and package-visible so tests can control when the CONNECTING retry runs.
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    // Debug messages are discarded.
    private static void log(@NonNull String message) {
    }

    /**
     * Receives the outcome of startConnection. Each implementation here checks for an error result
     * and then for a null billingClient before using the client.
     */
    interface ConnectionListener {
        @AnyThread
        void onConnectionResult(@NonNull BillingResult billingResult);
    }
}
