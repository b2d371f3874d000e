/*
 * Wraps a PurchaseClient behind callback and blocking methods. startSetup creates the client,
 * registers local receivers for the two proxy activities' broadcasts, connects, and then checks
 * billing support on the executor. Each store call runs on a single-thread executor, or on the
 * caller's worker thread for the blocking variants. Each call first passes through
 * ensureConnected, which posts connectBillingService to the UI thread and waits up to 3 seconds
 * for its answer. Login and purchase start proxy activities whose results come back through the
 * receivers. billingClient, isConnected, executor and pendingLoginListener are shared across
 * threads and reset by dispose, which must run on the UI thread.
 */
package com.cynovio.android.iap.onestore.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.onestore.client.api.NeedUpdateException;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.client.api.PurchaseClient;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PurchaseClientHelper {
    private static final String TAG = "PurchaseClientHelper";
    /**
     * Version number passed to every PurchaseClient call.
     */
    private static final int API_VERSION = 5;

    private final Context context;
    /**
     * Receives every purchase outcome: immediate failures from launchPurchaseFlow and broadcast
     * results relayed by purchaseResponseReceiver.
     */
    private final PurchaseUpdateListener purchaseUpdatedListener;

    /**
     * Null before startSetup and after dispose. Every operation checks it and reports or throws
     * RESULT_SERVICE_DISCONNECTED while it is null.
     */
    @Nullable
    private PurchaseClient billingClient;
    @Nullable
    private ExecutorService executor;
    /**
     * Stored by launchLoginFlow's task and cleared once a login broadcast has been handled.
     */
    @Nullable
    private LoginListener pendingLoginListener;

    /**
     * Set only by onConnected. It is cleared on disconnect, on need-update, on a login result and
     * by dispose. While it is true, ensureConnected returns at once without contacting the
     * service.
     */
    private boolean isConnected;

    /**
     * Handles the login broadcast. It marks the connection closed and terminates the client, so
     * the next operation reconnects through ensureConnected. A broadcast without a code is read as
     * RESULT_ERROR.
     */
    private final BroadcastReceiver loginResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isConnected = false;

            if(billingClient != null) {
                billingClient.terminate();
            }

            if (pendingLoginListener != null) {
                int responseCode = intent.getIntExtra(
                        ProxyLoginActivity.RESPONSE_CODE_KEY,
                        OneStoreResult.RESULT_ERROR.getCode());
                pendingLoginListener.onLoginResult(OneStoreResult.fromCode(responseCode));
            }
            pendingLoginListener = null;
        }
    };

    /**
     * Rebuilds a purchase from the broadcast's data and signature strings and hands it, with the
     * code, to purchaseUpdatedListener. A missing code becomes RESULT_ERROR.
     */
    private final BroadcastReceiver purchaseResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode = intent.getIntExtra(
                    ProxyPurchaseActivity.RESPONSE_CODE_KEY,
                    OneStoreResult.RESULT_ERROR.getCode());
            String purchaseData = intent.getStringExtra(ProxyPurchaseActivity.RESPONSE_PURCHASE_DATA_KEY);
            String purchaseSignature = intent.getStringExtra(ProxyPurchaseActivity.RESPONSE_PURCHASE_SIGNATURE_KEY);

            OneStorePurchase purchase = OneStoreResponses.createPurchaseData(
                    purchaseData, purchaseSignature);

            purchaseUpdatedListener.onPurchaseUpdated(
                    OneStoreResult.fromCode(responseCode),
                    purchase);
        }
    };

    public PurchaseClientHelper(@NonNull Context context,
                                @NonNull PurchaseUpdateListener purchaseUpdatedListener) {
        this.context = context;
        this.purchaseUpdatedListener = purchaseUpdatedListener;
    }

    // Connection setup is done asynchronously.
    @UiThread
    private void connectBillingService(@NonNull final ServiceConnectionListener listener) {
        // With no client, RESULT_SERVICE_DISCONNECTED is reported at once. Otherwise the listener
        // is called later from the client's callbacks.
        Validate.runningOnUiThread();
        if (billingClient == null) {
            listener.onConnectionResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
            return;
        }

        // onConnected and onErrorNeedUpdate each answer the listener. onDisconnected only clears
        // the flag and never calls it.
        billingClient.connect(new PurchaseClient.ConnectionListener() {

            @Override
            public void onConnected() {
                isConnected = true;
                listener.onConnectionResult(OneStoreResult.RESULT_OK);
            }

            @Override
            public void onDisconnected() {
                isConnected = false;
            }

            @Override
            public void onErrorNeedUpdate() {
                isConnected = false;
                listener.onConnectionResult(OneStoreResult.RESULT_NEED_UPDATE);
            }
        });
    }

    @WorkerThread
    private void ensureConnected() throws OneStoreException {
        // Blocks the calling thread while connectBillingService runs on the UI thread, so it must
        // be called off the UI thread.
        Validate.runningNotOnUiThread();

        if (isConnected) {
            return;
        }

        // A one-element array lets the anonymous listener hand its result back to this method;
        // null means no answer has arrived yet.
        final OneStoreResult[] results = new OneStoreResult[1];
        results[0] = null;

        final Object lock = new Object();
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectBillingService(new ServiceConnectionListener() {
                    @Override
                    public void onConnectionResult(@NonNull OneStoreResult result) {
                        synchronized (lock) {
                            results[0] = result;
                            lock.notify();
                        }
                    }
                });
            }
        });

        // 3 seconds wait for asynchronous notification.
        synchronized (lock) {
            try {
                // Waits at most 3000 ms. The listener's notify under the same lock ends the wait
                // early.
                lock.wait(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        OneStoreResult result = results[0];

        // If nothing answered in time, the result stays null and is treated as RESULT_ERROR. For
        // example, a disconnect reported only through onDisconnected ends as RESULT_ERROR after 3
        // seconds.
        if (result == null) {
            result = OneStoreResult.RESULT_ERROR;
        }

        // On success the method returns normally; the connected flag was already set by
        // onConnected.
        if (result.isFailure()) {
            throw new OneStoreException(result);
        }

    }

    @NonNull
    private synchronized ExecutorService getExecutor() {
        // Synchronized so that concurrent callers create only one executor. It is single-threaded,
        // so queued tasks run one at a time in submission order. After dispose, the next call
        // creates a fresh executor.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Its body is empty, so the debug messages passed to it produce no output.
     */
    private static void logDebug(String msg) {
    }

    /**
     * Runs checkBillingSupported on the executor and reduces it to a code: RESULT_OK if nothing
     * was thrown, otherwise the exception's result. The listener is called on the executor thread.
     */
    public void checkBillingSupportedAsync(@NonNull final BillingSupportedListener listener) {
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                try {
                    checkBillingSupported();
                } catch (OneStoreException e) {
                    result = e.getResult();
                }
                listener.onBillingSupportedResult(result);
            }
        };
        getExecutor().execute(checkTask);
    }


    @WorkerThread
    public void checkBillingSupported() throws OneStoreException {
        // Every failure is thrown as a OneStoreException: a missing client, a failed connection, a
        // failure code from isBillingSupported, or a RemoteException, which becomes
        // RESULT_SERVICE_UNAVAILABLE.
        logDebug("Check billing supported.");
        Validate.runningNotOnUiThread();

        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }
        try {
            // Check billing version support
            ensureConnected();

            // The store returns an int code, which fromCode maps; for example, a failure code
            // becomes a thrown OneStoreException carrying that result.
            OneStoreResult result = OneStoreResult.fromCode(
                    billingClient.isBillingSupported(API_VERSION));
            if (result.isFailure()) {
                throw new OneStoreException(result);
            }
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        }
    }

    @UiThread
    public void startSetup(@NonNull final SetupListener listener) {
        logDebug("Starting setup.");
        Validate.runningOnUiThread();
        // Repeating setup first tears down the previous client, receivers and executor, so the old
        // client is terminated before a new one replaces it.
        if (billingClient != null) {
            dispose();
        }

        logDebug("Creating purchase client.");

        // The client must exist before connectBillingService, which would otherwise report
        // RESULT_SERVICE_DISCONNECTED.
        this.billingClient = new PurchaseClient(context);
        IntentFilter loginResponseIntentFilter =
                new IntentFilter(ProxyLoginActivity.LOGIN_RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(loginResponseReceiver, loginResponseIntentFilter);

        IntentFilter purchaseResponseIntentFilter =
                new IntentFilter(ProxyPurchaseActivity.PURCHASE_RESPONSE_ACTION);
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(purchaseResponseReceiver, purchaseResponseIntentFilter);

        final BillingSupportedListener billingSupportedListener = new BillingSupportedListener() {
            @Override
            public void onBillingSupportedResult(@NonNull OneStoreResult result) {
                listener.onSetupResult(result);
            }
        };

        // The setup listener is called on the UI thread when the connection fails, and on the
        // executor thread after the billing-support check.
        connectBillingService(new ServiceConnectionListener() {
            @Override
            public void onConnectionResult(@NonNull OneStoreResult result) {
                if (result.isFailure()) {
                    listener.onSetupResult(result);
                } else {
                    checkBillingSupportedAsync(billingSupportedListener);
                }
            }
        });
    }

    @UiThread
    public void dispose() {
        logDebug("Disposing the purchase client.");

        Validate.runningOnUiThread();
        // Unregisters both receivers, stops the executor, and drops the client, so later
        // operations report RESULT_SERVICE_DISCONNECTED until startSetup runs again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginResponseReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(purchaseResponseReceiver);

        if (executor != null) {
            // shutdownNow discards queued tasks and interrupts the running one. A task waiting in
            // ensureConnected then stops waiting early.
            executor.shutdownNow();
            executor = null;
        }
        isConnected = false;
        if (billingClient != null) {
            billingClient.terminate();
        }
        billingClient = null;
    }

    public void launchLoginFlow(final @NonNull Activity activity,
                                final @NonNull LoginListener listener) {
        logDebug("Launch login flow.");

        // Runs on the executor: connect, fetch the store's login Intent, and start
        // ProxyLoginActivity from the caller's activity with that Intent in "loginIntent".
        // Failures go straight to the listener; a started login answers through
        // loginResponseReceiver.
        Runnable loginFlowTask = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    listener.onLoginResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
                    return;
                }

                try {
                    ensureConnected();
                    Intent intent = billingClient.getLoginIntent(API_VERSION);
                    Intent proxyIntent = new Intent(activity, ProxyLoginActivity.class);
                    proxyIntent.putExtra("loginIntent", intent);
                    activity.startActivity(proxyIntent);
                } catch (RemoteException e) {
                    listener.onLoginResult(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
                } catch (OneStoreException e) {
                    listener.onLoginResult(e.getResult());
                }

                // Kept until the login result is broadcast.
                pendingLoginListener = listener;
            }
        };

        getExecutor().execute(loginFlowTask);
    }

    public void launchPurchaseFlow(final @NonNull Activity activity,
                                   final @NonNull PurchaseParams params) {
        logDebug("Launch purchase flow.");

        // Failures before the proxy activity starts reach purchaseUpdatedListener at once with a
        // null purchase. A started flow answers later through purchaseResponseReceiver.
        Runnable purchaseFlowTask = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    purchaseUpdatedListener.onPurchaseUpdated(
                            OneStoreResult.RESULT_SERVICE_DISCONNECTED, null);
                    return;
                }

                try {
                    ensureConnected();
                    // A null developer payload is sent as an empty string. The last two arguments
                    // are always an empty string and false.
                    Intent intent = billingClient.getPurchaseIntent(
                            API_VERSION,
                            params.getProductId(),
                            params.getProductName(),
                            params.getProductType(),
                            params.getDeveloperPayload() != null ? params.getDeveloperPayload() : "",
                            "",
                            false);
                    Intent proxyIntent = new Intent(activity, ProxyPurchaseActivity.class);
                    proxyIntent.putExtra("purchaseIntent", intent);
                    activity.startActivity(proxyIntent);
                } catch (RemoteException e) {
                    purchaseUpdatedListener.onPurchaseUpdated(
                            OneStoreResult.RESULT_SERVICE_UNAVAILABLE, null);
                } catch (OneStoreException e) {
                    purchaseUpdatedListener.onPurchaseUpdated(e.getResult(), null);
                }
            }
        };

        getExecutor().execute(purchaseFlowTask);
    }

    public void queryPurchasesAsync(@NonNull final String productType,
                                    @NonNull final PurchasesListener listener) {
        // On failure the listener gets the exception's result and a null list; on success it gets
        // RESULT_OK and the store's list.
        Runnable queryTask = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                List<OneStorePurchase> purchases = null;
                try {
                    purchases = queryPurchases(productType);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }
                listener.onPurchasesResult(result, purchases);
            }
        };

        getExecutor().execute(queryTask);
    }

    @WorkerThread
    @NonNull
    public List<OneStorePurchase> queryPurchases(@NonNull String productType)
            throws OneStoreException {
        logDebug("Query purchases.");

        // Maps the store's checked exceptions to codes: RemoteException to
        // RESULT_SERVICE_UNAVAILABLE, NeedUpdateException to RESULT_NEED_UPDATE, and the package's
        // SecurityException to RESULT_SECURITY_ERROR. A OneStoreException from ensureConnected
        // passes through unchanged.
        Validate.runningNotOnUiThread();
        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }
        try {
            ensureConnected();
            return billingClient.queryPurchases(API_VERSION, productType);
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        } catch (NeedUpdateException e) {
            throw new OneStoreException(OneStoreResult.RESULT_NEED_UPDATE);
        } catch (com.cynovio.android.iap.onestore.client.api.SecurityException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SECURITY_ERROR);
        }
    }

    public void queryProductDetailsAsync(@NonNull final ProductDetailsParams params,
                                         @NonNull final ProductDetailsListener listener) {
        // Same shape as queryPurchasesAsync: a null list comes with any failure result.
        Runnable detailsTask = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                List<ProductDetail> productDetailsList = null;
                try {
                    productDetailsList = queryProductDetails(params);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }
                listener.onProductDetailsResult(result, productDetailsList);
            }
        };

        getExecutor().execute(detailsTask);
    }

    @WorkerThread
    @NonNull
    public List<ProductDetail> queryProductDetails(@NonNull ProductDetailsParams params)
            throws OneStoreException {
        logDebug("Query product details.");

        Validate.runningNotOnUiThread();
        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }
        try {
            ensureConnected();
            // queryProducts gets a fresh ArrayList copy, so the caller's list object is never
            // passed to the client.
            ArrayList<String> list = new ArrayList<>(params.getProductIdList());
            return billingClient.queryProducts(API_VERSION, list, params.getProductType());
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        } catch (NeedUpdateException e) {
            throw new OneStoreException(OneStoreResult.RESULT_NEED_UPDATE);
        } catch (com.cynovio.android.iap.onestore.client.api.SecurityException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SECURITY_ERROR);
        }
    }

    public void consumePurchaseAsync(@NonNull final OneStorePurchase purchaseData,
                                     @NonNull final ConsumeListener listener) {
        // The listener receives only a code: RESULT_OK, or the result of the exception thrown by
        // consumePurchase.
        Runnable consumeTask = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                try {
                    consumePurchase(purchaseData);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }
                listener.onConsumeResult(result);
            }
        };

        getExecutor().execute(consumeTask);
    }

    @WorkerThread
    public void consumePurchase(@NonNull final OneStorePurchase purchaseData)
            throws OneStoreException {
        logDebug("Consume purchase.");

        Validate.runningNotOnUiThread();
        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }

        try {
            ensureConnected();
            // The consume call returns an int code, and a failure code is thrown as a
            // OneStoreException. Only RemoteException is caught here.
            OneStoreResult result = OneStoreResult.fromCode(
                    billingClient.consumePurchase(API_VERSION, purchaseData));
            if (result.isFailure()) {
                throw new OneStoreException(result);
            }
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        }
    }

    /**
     * Internal callback of connectBillingService. startSetup and ensureConnected each supply one.
     */
    interface ServiceConnectionListener {

        void onConnectionResult(@NonNull OneStoreResult result);
    }

    public interface SetupListener {
        void onSetupResult(@NonNull OneStoreResult result);

    }

    public interface BillingSupportedListener {
        void onBillingSupportedResult(@NonNull OneStoreResult result);
    }

    /**
     * Called with a failure on the executor thread when the login cannot start, or with the
     * broadcast result when ProxyLoginActivity finishes.
     */
    public interface LoginListener {
        void onLoginResult(@NonNull OneStoreResult result);
    }

    /**
     * The purchase is null whenever the flow failed before ProxyPurchaseActivity started.
     */
    public interface PurchaseUpdateListener {
        void onPurchaseUpdated(@NonNull OneStoreResult result,
                               @Nullable OneStorePurchase purchase);
    }

    public interface PurchasesListener {
        void onPurchasesResult(@NonNull OneStoreResult result,
                               @Nullable List<OneStorePurchase> purchasesList);
    }

    public interface ProductDetailsListener {
        void onProductDetailsResult(@NonNull OneStoreResult result,
                                    @Nullable List<ProductDetail> productDetailsList);
    }

    public interface ConsumeListener {
        void onConsumeResult(@NonNull OneStoreResult result);
    }
}
