/*
 * Runs the store's purchase screen in its own activity and relays the outcome as a local broadcast
 * to PurchaseClientHelper's purchase receiver. onCreate starts the Intent carried in the
 * "purchaseIntent" extra. onActivityResult reads the result code plus the purchase data and
 * signature strings, and sendResult puts all three into one broadcast. If the activity finishes
 * without a result, onDestroy broadcasts a user cancel with no purchase data.
 */
package com.cynovio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;

public class ProxyPurchaseActivity extends Activity {
    static final String PURCHASE_RESPONSE_ACTION = "proxy_one_store_purchase_activity_response_intent_action";
    static final String RESPONSE_CODE_KEY = "response_code_key";
    static final String RESPONSE_PURCHASE_DATA_KEY = "response_purchase_data_key";
    static final String RESPONSE_PURCHASE_SIGNATURE_KEY = "response_purchase_signature_key";
    private static final String EXTRA_PURCHASE_DATA = "purchaseData";
    private static final String EXTRA_PURCHASE_SIGNATURE = "purchaseSignature";
    private static final int PURCHASE_REQUEST_CODE = 100;

    /**
     * Set before finish in onActivityResult so the cancel path in onDestroy does not broadcast a
     * second time.
     */
    private boolean resultSent = false;

    /**
     * Data and signature may be null. The receiver passes them, null or not, to
     * OneStoreResponses.createPurchaseData and forwards the result code as an int.
     */
    private void sendResult(@NonNull OneStoreResult result,
                            @Nullable String purchaseData,
                            @Nullable String purchaseSignature) {
        Intent response = new Intent(PURCHASE_RESPONSE_ACTION);
        response.putExtra(RESPONSE_CODE_KEY, result.getCode());
        response.putExtra(RESPONSE_PURCHASE_DATA_KEY, purchaseData);
        response.putExtra(RESPONSE_PURCHASE_SIGNATURE_KEY, purchaseSignature);
        LocalBroadcastManager.getInstance(this).sendBroadcast(response);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent purchaseIntent = intent.getParcelableExtra("purchaseIntent");
        // A screen recreated by a configuration change keeps waiting for the store it started.
        if (savedInstanceState == null) {
            startActivityForResult(purchaseIntent, PURCHASE_REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancel carries null data and signature, so the receiver builds its purchase from two
        // nulls.
        if (isFinishing() && !resultSent) {
            sendResult(OneStoreResult.RESULT_USER_CANCELED, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE_REQUEST_CODE) {
            OneStoreResult result;
            String purchaseData = null;
            String purchaseSignature = null;

            // A user cancel skips reading the returned Intent, so data and signature stay null.
            if (resultCode == RESULT_CANCELED) {
                result = OneStoreResult.RESULT_USER_CANCELED;
            } else {
                result = OneStoreResponses.resultFromIntent(data);
                // When the store returns no Intent, the code still comes from
                // resultFromIntent(null) and both strings stay null.
                if (data != null) {
                    purchaseData = data.getStringExtra(EXTRA_PURCHASE_DATA);
                    purchaseSignature = data.getStringExtra(EXTRA_PURCHASE_SIGNATURE);
                }
            }
            sendResult(result, purchaseData, purchaseSignature);
        }
        // This runs for every request code, so an unrelated result also ends the activity without
        // broadcasting.
        resultSent = true;
        finish();
    }
}
