/*
 * Runs a single OneStore payment in its own Activity and reports the outcome by local broadcast.
 * onCreate builds a plugin, reads the app ID, product ID and TID extras written by
 * BillingClientImpl.launchPurchaseFlow, and checks them through Validate before sending the
 * payment request. The success and error callbacks both serialize a Response to JSON under
 * KEY_RESULT_DATA, broadcast it with ACTION_RESPONSE, and finish the Activity. onDestroy exits the
 * plugin and nulls a chain of its inner fields.
 */
package com.cynovio.android.iap.onestore.v16.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.cynovio.android.iap.onestore.v16.util.ReflectionUtils;
import com.cynovio.android.iap.onestore.v16.util.ResponseJson;
import com.cynovio.android.util.Validate;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.lang.reflect.Field;
import java.util.Stack;

public class ProxyPurchaseActivity extends Activity {
    static final String TAG = "ProxyPurchaseActivity";
    /**
     * Must match the filter registered in BillingClientImpl.registerPurchaseReceiver, or purchase
     * results are never delivered.
     */
    static final String ACTION_RESPONSE = "proxy_one_store_purchase_activity_response_intent_action";
    static final String KEY_APP_ID = "key_app_id";
    static final String KEY_PRODUCT_ID = "key_product_id";
    static final String KEY_TID = "key_tid";
    static final String KEY_RESULT_DATA = "key_result_data";

    /**
     * Created for each Activity in onCreate, separate from the client's plugin, and nulled in
     * onDestroy after exit.
     */
    @Nullable
    private IapPlugin plugin;

    private void startPurchase(@NonNull String appId, @NonNull String productId, @NonNull String tid) {
        // A null plugin is reported as CLIENT_NULL through the same broadcast as real results, and
        // no payment request is sent.
        if (plugin == null) {
            sendResult(BillingResponses.CLIENT_NULL);
            return;
        }

        // The TID is attached to the payment parameters, so the caller's developerInfo travels
        // with the payment.
        PaymentParams params = new PaymentParams.Builder(appId, productId).addTid(tid).build();
        plugin.sendPaymentRequest(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                IapLog.i(TAG, "Purchase onResponse.");
                sendResult(response);
                finish();
            }

            @Override
            public void onError(String reqId, String errCode, String errMsg) {
                IapLog.i(TAG, "Purchase onError.");
                // Errors become a result-only Response with the plugin's code and message, so the
                // client's listener sees errors and successes in one shape.
                sendResult(BillingResults.createResponse(errCode, errMsg));
                finish();
            }
        }, params);
    }

    private void sendResult(@Nullable Response response) {
        // A null response yields an intent without KEY_RESULT_DATA, which BillingClientImpl's
        // receiver ignores.
        Intent localIntent = new Intent(ACTION_RESPONSE);
        if (response != null) {
            localIntent.putExtra(KEY_RESULT_DATA, ResponseJson.responseToJsonString(response));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    // Clears internal plugin references via reflection so the activity is not leaked.
    private void clearReferences() {
        // All reads along the chain happen before the loop clears anything, so nulling the service
        // field that holds the engine cannot break the engine lookup. The stack then nulls the
        // fields in reverse order of pushing.
        Stack<Pair<Object, Field>> fieldStack = new Stack<>();

        // Walks by field name from the plugin to the object in its field "d", then from that
        // object to the one in its own field "d". Three fields across these objects are collected
        // for clearing.
        Field field = ReflectionUtils.findField(plugin, "d");
        Object service = ReflectionUtils.getFieldValue(plugin, field);
        field = ReflectionUtils.findField(service, "a");
        fieldStack.push(new Pair<>(service, field));

        Field engineField = ReflectionUtils.findField(service, "d");
        fieldStack.push(new Pair<>(service, engineField));
        Object iapEngine = ReflectionUtils.getFieldValue(service, engineField);
        field = ReflectionUtils.findField(iapEngine, "j");
        fieldStack.push(new Pair<>(iapEngine, field));

        while (!fieldStack.isEmpty()) {
            Pair<Object, Field> pair = fieldStack.pop();
            ReflectionUtils.setFieldValue(pair.first, pair.second, null);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plugin is created before the extras are checked, so onDestroy still has a plugin to
        // exit even when an extra is invalid.
        plugin = createPlugin();

        Intent intent = getIntent();
        String appId = intent.getStringExtra(KEY_APP_ID);
        String productId = intent.getStringExtra(KEY_PRODUCT_ID);
        String tid = intent.getStringExtra(KEY_TID);

        // All three extras are checked for null or empty before any payment request is sent.
        Validate.notNullOrEmpty(appId, "App ID cannot be null or empty.");
        Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(tid, "TID cannot be null or empty.");

        startPurchase(appId, productId, tid);
    }

    @Override
    protected void onDestroy() {
        // exit runs before clearReferences, and the field is nulled last; when the plugin is null,
        // all three steps are skipped.
        if (plugin != null) {
            plugin.exit();
            clearReferences();
            plugin = null;
        }
        super.onDestroy();
    }

    @NonNull
    IapPlugin createPlugin() {
        // Uses the Activity itself as the context, unlike BillingClientImpl, which uses the
        // application context.
        return IapPlugin.getPlugin(this, OneStoreIapHelper.getPluginMode(this));
    }
}
