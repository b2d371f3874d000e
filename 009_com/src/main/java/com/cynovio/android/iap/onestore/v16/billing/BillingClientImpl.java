/*
 * Implements the billing client on top of the OneStore IapPlugin. startSetup creates the plugin
 * and registers a local broadcast receiver; after that, each callback method sends one plugin
 * command and turns plugin errors into a Response through BillingResults.createResponse. Each
 * blocking method wraps its callback twin in a ResponseHolder.BlockingResponse and waits on a
 * worker thread until the callback fires. Purchases run in ProxyPurchaseActivity, which broadcasts
 * the result as JSON; resultReceiver decodes it and hands it to the listener given to
 * setUpdateListener. dispose releases the plugin and unregisters the receiver, after which
 * commands answer CLIENT_NULL again.
 */
package com.cynovio.android.iap.onestore.v16.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.onestore.OneStoreResultFactory;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.cynovio.android.iap.onestore.v16.util.ResponseJson;
import com.cynovio.android.util.Validate;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.ReceiptVerificationTask;
import com.skplanet.dodo.pdu.Action;
import com.skplanet.dodo.pdu.Response;
import com.skplanet.dodo.pdu.VerifyReceipt;

import java.util.List;

public final class BillingClientImpl implements BillingClient {
    private static final String TAG = "OneStoreBillingClientImpl";

    @NonNull
    private final Context context;
    @NonNull
    private final String appId;

    /**
     * Set by startSetup and cleared by releasePlugin. Every command checks it and answers
     * CLIENT_NULL when it is null, so calls made before setup or after dispose never reach the
     * plugin.
     */
    @Nullable
    private IapPlugin plugin;
    /**
     * Read by resultReceiver for each decoded purchase result; while it is null, results are
     * received and dropped.
     */
    @Nullable
    private BillingResponseListener purchaseListener;

    /**
     * Receives the ACTION_RESPONSE broadcasts sent by ProxyPurchaseActivity.sendResult. An intent
     * with no result extra, or JSON that ResponseJson turns into null, is dropped without calling
     * the listener.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String resultData = intent.getStringExtra(ProxyPurchaseActivity.KEY_RESULT_DATA);
            if (resultData == null) {
                return;
            }

            Response response = ResponseJson.jsonToResponse(resultData);
            if (response == null) {
                return;
            }

            if (purchaseListener != null) {
                purchaseListener.onPurchaseResult(response);
            }
        }
    };

    BillingClientImpl(@NonNull final Context context, @NonNull final String appId) {
        // Keeps the application context, so the plugin and broadcast manager built from it do not
        // hold a caller's Activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    private void releasePlugin() {
        // exit is called before the field is cleared, and the field ends up null whether or not a
        // plugin existed.
        if (plugin != null) {
            plugin.exit();
        }
        plugin = null;
    }

    @Override
    public void startSetup(@NonNull final BillingSetupFinishedListener billingSetupFinishedListener) {
        IapLog.d(TAG, "startSetup()");
        Validate.runningOnUiThread();
        plugin = createPlugin();
        registerPurchaseReceiver();
        // SUCCESS is reported as soon as the plugin is created and the receiver registered,
        // without any store round trip. The listener runs synchronously, before startSetup
        // returns.
        billingSetupFinishedListener.onSetupFinished(OneStoreResultFactory.fromResponse(BillingResponses.SUCCESS));
    }

    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose()");
        // The plugin is released first and the receiver is unregistered second. After this,
        // results broadcast by a ProxyPurchaseActivity that is still open no longer reach
        // purchaseListener.
        releasePlugin();
        unregisterPurchaseReceiver();
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return "4";
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull String productId, @NonNull String tid) {
        // This method never checks plugin. The purchase runs in ProxyPurchaseActivity with its own
        // plugin, and the result returns only through the broadcast, so startSetup must have
        // registered resultReceiver for the listener to hear it.
        Intent intent = new Intent(activity, ProxyPurchaseActivity.class);
        intent.putExtra(ProxyPurchaseActivity.KEY_APP_ID, appId);
        intent.putExtra(ProxyPurchaseActivity.KEY_PRODUCT_ID, productId);
        intent.putExtra(ProxyPurchaseActivity.KEY_TID, tid);
        activity.startActivity(intent);
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Response.Product> queryProducts() throws InterruptedException, BillingException {
        // Must stay off the UI thread because getProducts blocks until the callback fires, and the
        // default holder has no timeout.
        Validate.runningNotOnUiThread();

        // When plugin is null, queryProductInfo calls the callback before returning. The result is
        // then already set, so getProducts throws a BillingException with message "0005:Billing
        // client can't be null." without waiting.
        final ResponseHolder.BlockingResponse blockingResponse = new ResponseHolder.BlockingResponse();
        queryProductInfo(new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Response response) {
                blockingResponse.setResult(response);
            }
        });

        return blockingResponse.getProducts();
    }

    @Override
    public void queryProductInfo(@NonNull final BillingClient.ResponseCallback responseListener) {
        if (plugin == null) {
            responseListener.onResponse(BillingResponses.CLIENT_NULL);
            return;
        }

        // Plugin errors are folded into a Response that carries only a result with the plugin's
        // code and message, so success and error arrive through the same callback.
        plugin.sendCommandProductInfo(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                responseListener.onResponse(response);
            }

            @Override
            public void onError(String reqId, String errCode, String errMsg) {
                responseListener.onResponse(BillingResults.createResponse(errCode, errMsg));
            }
        }, ProcessType.BACKGROUND_ONLY, appId);
    }

    @WorkerThread
    @Override
    public void verifyReceipt(@NonNull String txId, @NonNull String receipt) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final ResponseHolder.BlockingResponse blockingResponse = new ResponseHolder.BlockingResponse();
        verifyReceipt(txId, receipt, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Response response) {
                blockingResponse.setResult(response);
            }
        });

        // Only the outcome matters here. awaitResponse throws on no response, on a missing result,
        // or on a code other than "0000" or "SP00", and the returned Response is discarded.
        blockingResponse.awaitResponse();
    }

    @Override
    public void verifyReceipt(@NonNull String txId, @NonNull String receipt, @NonNull final BillingClient.ResponseCallback responseListener) {
        if (plugin == null) {
            responseListener.onResponse(BillingResponses.CLIENT_NULL);
            return;
        }

        plugin.sendReceiptVerificationRequest(appId, txId, receipt, new ReceiptVerificationTask.AbsRequestCallback() {
            @Override
            protected void onResponse(VerifyReceipt verifyReceipt) {
                // The detail field of the verification reply is used as the result code, so
                // isSuccess judges pass or fail by detail.
                responseListener.onResponse(BillingResults.createResponse(verifyReceipt.detail, verifyReceipt.message));
            }

            @Override
            public void onError(int errCode) {
                // The numeric plugin error code is dropped; every verification error becomes code
                // "0010" with the fixed receipt-verification message.
                responseListener.onResponse(BillingResults.createResponse(ResultCode.VERIFICATION_ERROR_CODE, BillingMessages.RECEIPT_VERIFICATION_ERROR));
            }
        });
    }

    @WorkerThread
    @Override
    public void consumeProduct(@NonNull String productId) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final ResponseHolder.BlockingResponse blockingResponse = new ResponseHolder.BlockingResponse();
        consumeProduct(productId, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Response response) {
                blockingResponse.setResult(response);
            }
        });

        blockingResponse.awaitResponse();
    }

    @Override
    public void consumeProduct(@NonNull String productId, @NonNull final BillingClient.ResponseCallback responseListener) {
        if (plugin == null) {
            responseListener.onResponse(BillingResponses.CLIENT_NULL);
            return;
        }

        // Consumption is sent as a change-product-properties command with the subtract_points
        // action on a one-element product array.
        plugin.sendCommandChangeProductProperties(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                responseListener.onResponse(response);
            }

            @Override
            public void onError(String reqId, String errCode, String errMsg) {
                responseListener.onResponse(BillingResults.createResponse(errCode, errMsg));
            }
        }, ProcessType.BACKGROUND_ONLY, appId, Action.subtract_points.action(), new String[]{productId});
    }

    @WorkerThread
    @Override
    public List<Response.Product> queryPurchaseHistory(@NonNull List<String> productList) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final ResponseHolder.BlockingResponse blockingResponse = new ResponseHolder.BlockingResponse();
        queryPurchaseHistory(productList, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull Response response) {
                blockingResponse.setResult(response);
            }
        });

        return blockingResponse.getProducts();
    }

    @Override
    public void queryPurchaseHistory(@Nullable List<String> productList, @NonNull final BillingClient.ResponseCallback responseListener) {
        if (plugin == null) {
            responseListener.onResponse(BillingResponses.CLIENT_NULL);
            return;
        }

        // A null or empty list is sent to the plugin as a null array rather than an empty one.
        String[] array = null;
        if (productList != null && !productList.isEmpty()) {
            array = productList.toArray(new String[0]);
        }

        plugin.sendCommandPurchaseHistory(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                responseListener.onResponse(response);
            }

            @Override
            public void onError(String reqId, String errCode, String errMsg) {
                responseListener.onResponse(BillingResults.createResponse(errCode, errMsg));
            }
        }, ProcessType.BACKGROUND_ONLY, appId, array);
    }

    @Override
    public void setUpdateListener(@Nullable BillingClient.BillingResponseListener listener) {
        purchaseListener = listener;
    }

    @VisibleForTesting
    IapPlugin createPlugin() {
        // Package-visible and marked for testing, so a test can override it and supply its own
        // plugin.
        return IapPlugin.getPlugin(context, OneStoreIapHelper.getPluginMode(context));
    }

    void registerPurchaseReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(resultReceiver, new IntentFilter(ProxyPurchaseActivity.ACTION_RESPONSE));
    }

    /**
     * Called from dispose after the plugin has been released.
     */
    void unregisterPurchaseReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(resultReceiver);
    }
}
