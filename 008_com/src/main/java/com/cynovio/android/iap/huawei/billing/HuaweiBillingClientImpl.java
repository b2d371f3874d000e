/*
 * Implements BillingClient on top of the Huawei IapClient. Each request goes through
 * startConnection, which moves to the UI thread and runs ensureConnected. ensureConnected reads
 * the shared connectionState, runs at most one isEnvReady check at a time, and then hands a
 * BillingResult to the request's callback. That callback calls IapClient and turns task success or
 * failure into a BillingResult for the caller's listener. Blocking variants wrap the async ones in
 * a BlockingResultHolder and must run off the UI thread. init must come first, because it creates
 * the client and registers the receiver that turns PURCHASES_UPDATED local broadcasts into
 * SignedPurchase results; dispose undoes both.
 */
package com.cynovio.android.iap.huawei.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

final class HuaweiBillingClientImpl implements BillingClient {
    private static final String TAG = "HuaweiBillingClientImpl";

    /**
     * Connection states. Only init sets DISCONNECTED and only dispose sets CLOSED.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ConnectionState.DISCONNECTED, ConnectionState.CONNECTING, ConnectionState.CONNECTED, ConnectionState.CLOSED})
    @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    /**
     * Supplies the IapClient that init creates. The two-argument constructor, marked for testing,
     * takes a factory; the one-argument constructor builds the client with Iap.getIapClient.
     */
    interface ClientFactory {
        @NonNull
        IapClient createIapClient(@NonNull Context context);
    }

    @NonNull
    private final Context context;

    @NonNull
    private final ClientFactory factory;

    /**
     * Null before init and after dispose. Every request checks it before use and reports
     * CLIENT_NULL when it is missing.
     */
    @VisibleForTesting
    @Nullable
    IapClient iapClient;

    /**
     * Shared by ensureConnected and its isEnvReady callbacks, so one pending check is seen by
     * every later request. init resets it to DISCONNECTED.
     */
    @VisibleForTesting
    @ConnectionState
    int connectionState = ConnectionState.DISCONNECTED;

    /**
     * Gets results decoded from purchase broadcasts, and connection failures from
     * launchPurchaseFlow. While it is null, both are dropped.
     */
    @Nullable
    private PurchaseFinishedListener purchaseUpdateListener;

    @VisibleForTesting
    HuaweiBillingClientImpl(@NonNull Context context, @NonNull ClientFactory clientFactory) {
        this.context = context;
        this.factory = clientFactory;
    }

    HuaweiBillingClientImpl(@NonNull Context context) {
        this(context, new ClientFactory() {
            @NonNull
            @Override
            public IapClient createIapClient(@NonNull Context context) {
                return Iap.getIapClient(context);
            }
        });
    }

    /**
     * Kept as a single field so that dispose unregisters the same object that init registered.
     */
    @NonNull
    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            handlePurchaseBroadcast(intent);
        }
    };

    private void registerPurchaseReceiver() {
        IntentFilter filter = new IntentFilter("com.cynovio.android.iap.huawei.PURCHASES_UPDATED");
        LocalBroadcastManager.getInstance(context).registerReceiver(purchaseReceiver, filter);
    }

    private void unregisterPurchaseReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(purchaseReceiver);
    }

    /**
     * The listener is read once at the start, and a null listener drops the broadcast. A null
     * intent is reported as NO_DATA. A successful code with no purchase data or no
     * signature is also turned into NO_DATA. Unparsable JSON is turned into an error
     * result. Non-success results always carry a null purchase.
     */
    private void handlePurchaseBroadcast(@Nullable Intent intent) {
        PurchaseFinishedListener listener = purchaseUpdateListener;
        if (listener == null) {
            return;
        }

        if (intent == null) {
            listener.onPurchaseResult(BillingResults.NO_DATA, null);
            return;
        }

        // If the response_code extra is missing, 6 is used and passed to BillingResults.create
        // like any other code. A success code still has to pass the purchase data checks below.
        BillingResult result = BillingResults.create(intent.getIntExtra("response_code", 6), intent.getStringExtra("response_message"));
        SignedPurchase purchase = null;

        if (result.isSuccess()) {
            String purchaseData = intent.getStringExtra("purchase_data");
            String signatureData = intent.getStringExtra("signature_data");
            // SignedPurchase needs both strings. Missing either one on a success code is reported
            // as NO_DATA, not as an error.
            if (purchaseData != null && signatureData != null) {
                try {
                    // The constructor parses purchaseData as JSON through InAppPurchaseData, which
                    // is where JSONException can come from.
                    purchase = new SignedPurchase(purchaseData, signatureData);
                } catch (JSONException e) {
                    result = BillingResults.fromException(e);
                }
            } else {
                result = BillingResults.NO_DATA;
            }
        }

        listener.onPurchaseResult(result, purchase);
    }

    @UiThread
    @Override
    public void init(@NonNull SetupFinishedListener listener) {
        IapLog.d(TAG, "startSetup()");
        Validate.runningOnUiThread();

        // A new client and a reset state mean a CONNECTED or CLOSED state left from an earlier
        // session does not carry over. The receiver is registered before the connection check, so
        // it is in place whatever that check returns.
        iapClient = factory.createIapClient(context);
        connectionState = ConnectionState.DISCONNECTED;
        registerPurchaseReceiver();

        // The setup listener gets exactly what ensureConnected reports: success, a failed
        // isEnvReady result, or the exception from a failed task.
        startConnection(new ConnectionCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                listener.onInitResult(result);
            }
        });
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose()");
        Validate.runningOnUiThread();

        // After dispose iapClient is null. Any later request then gets CLIENT_NULL from
        // ensureConnected and never reaches the switch.
        unregisterPurchaseReceiver();

        connectionState = ConnectionState.CLOSED;
        iapClient = null;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public int getApiVersion() {
        IapLog.d(TAG, "getBillingApiVersion()");

        IapClient client = iapClient;
        // Only HuaweiApi clients expose getKitSdkVersion. Any other client, or a null one before
        // init or after dispose, gives -1.
        if (client instanceof HuaweiApi) {
            return ((HuaweiApi) client).getKitSdkVersion();
        }
        return -1;
    }

    @Override
    public void setPurchaseListener(@Nullable PurchaseFinishedListener listener) {
        // Can be replaced or cleared at any time. handlePurchaseBroadcast reads the field once per
        // broadcast, so a change applies from the next broadcast on.
        purchaseUpdateListener = listener;
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, final int priceType, @NonNull final String productId, @Nullable final String developerPayload) {
        // There is no per-call listener, so a connection failure goes to purchaseUpdateListener
        // with a null purchase. On success nothing is reported here; the method only starts
        // ProxyBillingActivity with the price type, product id and payload as extras.
        startConnection(new ConnectionCallback() {
            @Override
            public void onResult(@NonNull BillingResult connectionResult) {
                if (connectionResult.isFailure()) {
                    if (purchaseUpdateListener != null) {
                        purchaseUpdateListener.onPurchaseResult(connectionResult, null);
                    }
                    return;
                }

                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                intent.putExtra("price_type", priceType);
                intent.putExtra("product_id", productId);
                intent.putExtra("developer_payload", developerPayload);

                activity.startActivity(intent);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<ProductInfo> queryProducts(int priceType, @NonNull List<String> productIds) throws BillingException, InterruptedException {
        // Blocks until the listener fires. Because startConnection runs its work on the UI thread,
        // waiting on that thread would hold the thread the request needs, so it is rejected here.
        Validate.runningNotOnUiThread();

        final BlockingResultHolder<List<ProductInfo>> holder = new BlockingResultHolder<>();

        queryProducts(priceType, productIds, new ProductInfoListener() {
            @Override
            public void onProductsResult(@NonNull BillingResult result, @Nullable List<ProductInfo> productInfoList) {
                holder.set(result, productInfoList);
            }
        });

        // getResult waits for holder.set. Its signature lets it throw BillingException or
        // InterruptedException instead of returning.
        return holder.getResult();
    }

    @Override
    public void queryProducts(final int priceType, @NonNull final List<String> productIds, @NonNull final ProductInfoListener listener) {
        startConnection(new ConnectionCallback() {
            @Override
            public void onResult(@NonNull BillingResult connectionResult) {
                if (connectionResult.isFailure()) {
                    listener.onProductsResult(connectionResult, null);
                    return;
                }

                // Checked again because the connection result may come from an async isEnvReady
                // callback, and dispose may have cleared the field since then.
                if (iapClient == null) {
                    listener.onProductsResult(BillingResults.CLIENT_NULL, null);
                    return;
                }

                ProductInfoReq req = new ProductInfoReq();
                req.setPriceType(priceType);
                req.setProductIds(productIds);

                iapClient.obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(@Nullable ProductInfoResult productInfoResult) {
                        if (productInfoResult == null) {
                            listener.onProductsResult(BillingResults.NO_RESULT, null);
                            return;
                        }

                        BillingResult result = BillingResults.fromResult(productInfoResult);
                        List<ProductInfo> productInfoList = null;
                        // A success always carries a non-null list; a missing list becomes empty.
                        // Any other code carries null, so a caller can test the list or the
                        // result.
                        if (result.isSuccess()) {
                            productInfoList = productInfoResult.getProductInfoList();
                            if (productInfoList == null) {
                                productInfoList = new ArrayList<>();
                            }
                        }
                        listener.onProductsResult(result, productInfoList);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onProductsResult(BillingResults.fromException(e), null);
                    }
                });
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<SignedPurchase> queryOwnedPurchases(int priceType) throws BillingException, InterruptedException {
        // Same threading rule as the blocking queryProducts: it waits on a holder that is filled
        // by work scheduled on the UI thread.
        Validate.runningNotOnUiThread();

        final BlockingResultHolder<List<SignedPurchase>> holder = new BlockingResultHolder<>();

        queryOwnedPurchases(priceType, new OwnedPurchasesListener() {
            @Override
            public void onOwnedPurchasesResult(@NonNull BillingResult result, @Nullable List<SignedPurchase> purchaseList) {
                holder.set(result, purchaseList);
            }
        });

        return holder.getResult();
    }

    @Override
    public void queryOwnedPurchases(final int priceType, @NonNull final OwnedPurchasesListener listener) {
        startConnection(new ConnectionCallback() {
            @Override
            public void onResult(@NonNull BillingResult connectionResult) {
                if (connectionResult.isFailure()) {
                    listener.onOwnedPurchasesResult(connectionResult, null);
                    return;
                }

                // Copied to a local, so every page of this query uses the same client even if
                // dispose clears the field midway.
                IapClient client = iapClient;
                if (client == null) {
                    listener.onOwnedPurchasesResult(BillingResults.CLIENT_NULL, null);
                    return;
                }

                // The first page starts with no accumulated purchases and a null continuation
                // token.
                queryOwnedPurchasesPage(client, priceType, null, null, listener);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public String consume(@NonNull String purchaseToken) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        // The returned string is the token handed back through onConsumeResult, which is the same
        // token passed in.
        final BlockingResultHolder<String> holder = new BlockingResultHolder<>();

        consume(purchaseToken, new BillingClient.ConsumeListener() {
            @Override
            public void onConsumeResult(@NonNull BillingResult result, @Nullable String purchaseToken) {
                holder.set(result, purchaseToken);
            }
        });

        return holder.getResult();
    }

    @Override
    public void consume(@NonNull final String purchaseToken, @NonNull final BillingClient.ConsumeListener listener) {
        startConnection(new ConnectionCallback() {
            @Override
            public void onResult(@NonNull BillingResult connectionResult) {
                if (connectionResult.isFailure()) {
                    listener.onConsumeResult(connectionResult, null);
                    return;
                }

                if (iapClient == null) {
                    listener.onConsumeResult(BillingResults.CLIENT_NULL, null);
                    return;
                }

                ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
                req.setPurchaseToken(purchaseToken);

                // The listener gets the caller's token back with whatever code fromResult yields,
                // failure codes included. Only a null result or a failed task gives a null token.
                iapClient.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(@Nullable ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                        if (consumeOwnedPurchaseResult == null) {
                            listener.onConsumeResult(BillingResults.NO_RESULT, null);
                            return;
                        }
                        BillingResult result = BillingResults.fromResult(consumeOwnedPurchaseResult);
                        listener.onConsumeResult(result, purchaseToken);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onConsumeResult(BillingResults.fromException(e), null);
                    }
                });
            }
        });
    }

    /**
     * Pairs data entry i with signature entry i and stops at the shorter list. For example, 3 data
     * strings and 2 signatures give at most 2 purchases. An entry whose JSON fails to parse is
     * skipped after its stack trace is printed. A null list on either side gives an empty result.
     */
    @NonNull
    private static List<SignedPurchase> extractPurchases(@NonNull OwnedPurchasesResult ownedPurchasesResult) {
        List<SignedPurchase> list = new ArrayList<>();

        List<String> dataList = ownedPurchasesResult.getInAppPurchaseDataList();
        List<String> signatureList = ownedPurchasesResult.getInAppSignature();

        if (dataList != null && signatureList != null) {
            for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
                try {
                    list.add(new SignedPurchase(dataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Fetches one page and accumulates purchases across pages. Each success builds a new list
     * holding the earlier purchases plus this page's purchases, then either recurses with the next
     * token or notifies the listener. The listener is therefore called once per query. For
     * example, page 1 has 2 purchases and token "t", and page 2 has 1 purchase and an empty token;
     * the listener gets those 3 purchases in page order.
     */
    private static void queryOwnedPurchasesPage(@NonNull final IapClient iapClient, final int priceType, @Nullable final List<SignedPurchase> continuationPurchases, @Nullable String continuationToken, @NonNull final OwnedPurchasesListener listener) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        req.setContinuationToken(continuationToken);

        iapClient.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(@Nullable OwnedPurchasesResult ownedPurchasesResult) {
                if (ownedPurchasesResult == null) {
                    listener.onOwnedPurchasesResult(BillingResults.NO_RESULT, null);
                    return;
                }

                BillingResult result = BillingResults.fromResult(ownedPurchasesResult);
                List<SignedPurchase> purchases = null;

                // On a non-success code, purchases stays null and the purchases from earlier pages
                // are dropped. A failure on page 2 reports null, not the page 1 results.
                if (result.isSuccess()) {
                    purchases = new ArrayList<>();

                    if (continuationPurchases != null) {
                        purchases.addAll(continuationPurchases);
                    }

                    purchases.addAll(extractPurchases(ownedPurchasesResult));

                    // Query next page.
                    String nextContinuationToken = ownedPurchasesResult.getContinuationToken();
                    // TextUtils.isEmpty treats both null and "" as the last page.
                    if (!TextUtils.isEmpty(nextContinuationToken)) {
                        queryOwnedPurchasesPage(iapClient, priceType, purchases, nextContinuationToken, listener);
                        return;
                    }
                }

                // Reached only on the last page of a success, or on a non-success code with a null
                // list.
                listener.onOwnedPurchasesResult(result, purchases);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed task on any page ends the whole query with the exception result and a
                // null list.
                listener.onOwnedPurchasesResult(BillingResults.fromException(e), null);
            }
        });
    }

    @VisibleForTesting
    interface ConnectionCallback {
        void onResult(@NonNull BillingResult result);
    }

    /**
     * Always posts to the UI thread because ensureConnected requires it. Each request's callback,
     * and therefore the IapClient call it starts, is issued from there.
     */
    private void startConnection(@NonNull final ConnectionCallback listener) {
        log("Start service connection.");
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ensureConnected(listener);
            }
        });
    }

    /**
     * A null client (before setup or after dispose) is reported as CLIENT_NULL. In DISCONNECTED
     * state it starts one isEnvReady check. In CONNECTING state it polls again every 100 ms until
     * that check settles, so three polls wait about 300 ms. In CONNECTED state it succeeds at
     * once.
     */
    @UiThread
    @VisibleForTesting
    void ensureConnected(@NonNull final ConnectionCallback listener) {
        Validate.runningOnUiThread();

        log("Current connection state: " + connectionStateName(connectionState));

        if (iapClient == null) {
            listener.onResult(BillingResults.CLIENT_NULL);
            return;
        }

        switch (connectionState) {
            case ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");

                // Set before the async check, so requests that arrive while it is pending take the
                // polling branch and do not start a second isEnvReady.
                connectionState = ConnectionState.CONNECTING;

                iapClient.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                        // Only a success code moves the state to CONNECTED. Any other code goes
                        // back to DISCONNECTED, so the next request runs a new check.
                        BillingResult result = BillingResults.fromResult(isEnvReadyResult);
                        if (result.isSuccess()) {
                            log("Billing service connection succeeded.");
                            connectionState = ConnectionState.CONNECTED;
                        } else {
                            log("Billing service connection failed.");
                            connectionState = ConnectionState.DISCONNECTED;
                        }
                        // Only the request that started the check gets this result. A waiting
                        // request sees the new state on its next poll: CONNECTED gives it SUCCESS,
                        // and DISCONNECTED makes it start its own check.
                        listener.onResult(result);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        log("Billing service connection failed.");
                        connectionState = ConnectionState.DISCONNECTED;
                        listener.onResult(BillingResults.fromException(e));
                    }
                });
                break;
            case ConnectionState.CONNECTING:
                log("Billing service is connecting.");
                // There is no limit on polls. A request keeps re-queuing every 100 ms for as long
                // as the state stays CONNECTING.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ensureConnected(listener);
                    }
                }, 100L);
                break;
            case ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                listener.onResult(BillingResults.SUCCESS);
                break;
            // CLOSED has no case here and would reach this throw. dispose also nulls the client,
            // so the null check above answers first.
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * A separate package-visible method, marked for testing, so the delayed re-poll can be
     * intercepted without real waiting.
     */
    @VisibleForTesting
    void postDelayed(@NonNull Runnable runnable, long delayMills) {
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMills);
    }

    /**
     * Used only to build log messages. Any value outside the four states throws.
     */
    @NonNull
    private static String connectionStateName(@ConnectionState int connectionState) {
        switch (connectionState) {
            case ConnectionState.DISCONNECTED:
                return "DISCONNECTED";
            case ConnectionState.CONNECTING:
                return "CONNECTING";
            case ConnectionState.CONNECTED:
                return "CONNECTED";
            case ConnectionState.CLOSED:
                return "CLOSED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    private static void log(@NonNull String msg) {
    }
}
