/*
 * Runs one Huawei IAP purchase inside its own activity and reports the outcome as a local
 * broadcast with action ACTION_PURCHASES_UPDATED. onCreate reads price type, product ID and
 * payload from the launching intent and asks the IapClient for a purchase intent. The status
 * resolution of that intent is started for a result, and onActivityResult parses what comes back.
 * Every outcome passes through a finishWith or sendCancelled method, which broadcasts and then
 * finishes. The sendCancelledBroadcast flag survives recreation and makes onDestroy report a
 * cancellation when the activity closes without having sent anything.
 */
package com.cynovio.android.iap.huawei.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.util.Validate;

public class ProxyBillingActivity extends Activity {
    private static final String TAG = "ProxyBillingActivity";
    @Nullable
    private IapClient iapClient;
    /**
     * True from the start of a purchase until the first broadcast; onDestroy reads it to decide
     * whether a cancellation must still be sent.
     */
    private boolean sendCancelledBroadcast;
    private static final int REQUEST_CODE_RESOLUTION = 100;
    private static final String KEY_SEND_CANCELLED_BROADCAST = "send_cancelled_broadcast_if_finished";
    /**
     * The first three EXTRA_ keys are read from the launching intent; the rest are written to the
     * result broadcast.
     */
    static final String ACTION_PURCHASES_UPDATED = "com.cynovio.android.iap.huawei.PURCHASES_UPDATED";
    static final String EXTRA_PRICE_TYPE = "price_type";
    static final String EXTRA_PRODUCT_ID = "product_id";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developer_payload";
    static final String EXTRA_RESPONSE_CODE = "response_code";
    static final String EXTRA_RESPONSE_MESSAGE = "response_message";
    static final String EXTRA_PURCHASE_DATA = "purchase_data";
    static final String EXTRA_SIGNATURE_DATA = "signature_data";

    /**
     * Created lazily from the application context, then reused both for the purchase request and
     * for parsing the returned intent.
     */
    @NonNull
    private IapClient getIapClient() {
        if (this.iapClient == null) {
            this.iapClient = Iap.getIapClient(getApplicationContext());
        }
        return this.iapClient;
    }

    private void startPurchase(int priceType, @NonNull String productId, @Nullable String developerPayload) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(priceType);
        req.setProductId(productId);
        req.setDeveloperPayload(developerPayload);
        // A null result finishes with NO_RESULT. A status with a resolution starts the payment UI
        // unless its code already marks a failure. No resolution leaves nothing to show, so the
        // result is NO_DATA. Failures of the request itself are converted by
        // BillingResults.fromException.
        getIapClient().createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(@Nullable PurchaseIntentResult purchaseIntentResult) {
                if (purchaseIntentResult == null) {
                    ProxyBillingActivity.this.finishWithResult(BillingResults.NO_RESULT);
                    return;
                }
                Status status = purchaseIntentResult.getStatus();
                if (status != null && status.hasResolution()) {
                    BillingResult result = BillingResults.fromResult(purchaseIntentResult);
                    if (result.isFailure()) {
                        ProxyBillingActivity.this.finishWithResult(result);
                        return;
                    }
                    try {
                        // Returns without finishing; the activity stays open until
                        // onActivityResult receives request code 100.
                        status.startResolutionForResult(ProxyBillingActivity.this, ProxyBillingActivity.REQUEST_CODE_RESOLUTION);
                        return;
                    } catch (IntentSender.SendIntentException e) {
                        ProxyBillingActivity.this.finishWithResult(BillingResults.fromThrowable(e));
                        return;
                    }
                }
                ProxyBillingActivity.this.finishWithResult(BillingResults.NO_DATA);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                ProxyBillingActivity.this.finishWithResult(BillingResults.fromException(exception));
            }
        });
    }

    /**
     * A nonzero return code is forwarded with the error text, and BillingResults.create supplies
     * the code's default text if that text is empty; for example, 60051 with no message broadcasts
     * the already-owned text. Code 0 broadcasts success only when both purchase data and signature
     * are present.
     */
    private void handlePurchaseResult(@NonNull Intent data) {
        PurchaseResultInfo info = getIapClient().parsePurchaseResultInfoFromIntent(data);
        int returnCode = info.getReturnCode();
        if (returnCode != 0) {
            finishWithResult(BillingResults.create(returnCode, info.getErrMsg()));
            return;
        }
        String purchaseData = info.getInAppPurchaseData();
        String signatureData = info.getInAppDataSignature();
        if (purchaseData != null && signatureData != null) {
            finishWithPurchase(purchaseData, signatureData);
        } else {
            finishWithResult(BillingResults.NO_DATA);
        }
    }

    /**
     * Sends code 60000, which BillingMessages maps to a user cancellation, but pairs it with the
     * dialog-closed text instead.
     */
    private void sendCancelledResult() {
        Intent intent = createResultIntent();
        intent.putExtra(EXTRA_RESPONSE_CODE, 60000);
        intent.putExtra(EXTRA_RESPONSE_MESSAGE, BillingMessages.MSG_BILLING_DIALOG_CLOSED);
        broadcastResult(intent);
        finish();
    }

    private void finishWithResult(@NonNull BillingResult result) {
        Intent intent = createResultIntent();
        intent.putExtra(EXTRA_RESPONSE_CODE, result.getCode());
        intent.putExtra(EXTRA_RESPONSE_MESSAGE, result.getMessage());
        broadcastResult(intent);
        finish();
    }

    private void finishWithPurchase(@NonNull String purchaseData, @NonNull String signatureData) {
        Intent intent = createResultIntent();
        intent.putExtra(EXTRA_RESPONSE_CODE, 0);
        intent.putExtra(EXTRA_RESPONSE_MESSAGE, BillingMessages.MSG_SUCCESS);
        intent.putExtra(EXTRA_PURCHASE_DATA, purchaseData);
        intent.putExtra(EXTRA_SIGNATURE_DATA, signatureData);
        broadcastResult(intent);
        finish();
    }

    @NonNull
    private static Intent createResultIntent() {
        return new Intent(ACTION_PURCHASES_UPDATED);
    }

    /**
     * Clearing the flag here means any explicit result, success or failure, stops the cancellation
     * that onDestroy would otherwise send.
     */
    private void broadcastResult(@NonNull Intent data) {
        logDebug("Send data: " + data + ", extras: " + data.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        this.sendCancelledBroadcast = false;
    }

    // Debug logging is disabled.
    private void logDebug(@NonNull String message) {
    }

    /**
     * A fresh start reads the intent and launches the purchase: a missing price type (default -1)
     * throws, and the product ID is checked by Validate.notNullOrEmpty first. After recreation,
     * with saved state present, no new purchase starts and only the flag is restored.
     */
    @Override // android.app.Activity
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Validate.notNull(intent, "Intent cannot be null.");
            int priceType = intent.getIntExtra(EXTRA_PRICE_TYPE, -1);
            String productId = intent.getStringExtra(EXTRA_PRODUCT_ID);
            String developerPayload = intent.getStringExtra(EXTRA_DEVELOPER_PAYLOAD);
            if (priceType == -1) {
                throw new IllegalArgumentException("Invalid price type.");
            }
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            startPurchase(priceType, productId, developerPayload);
            this.sendCancelledBroadcast = true;
            return;
        }
        this.sendCancelledBroadcast = savedInstanceState.getBoolean(KEY_SEND_CANCELLED_BROADCAST, false);
    }

    /**
     * isFinishing separates a real close from a configuration change; only a close with no result
     * broadcast yet reports cancellation.
     */
    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && this.sendCancelledBroadcast) {
            sendCancelledResult();
        }
    }

    /**
     * Saving the flag lets a recreated activity still send the cancellation if it is later closed
     * without a result.
     */
    @Override // android.app.Activity
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SEND_CANCELLED_BROADCAST, this.sendCancelledBroadcast);
    }

    /**
     * resultCode is not checked; the returned intent alone decides the outcome, and a null intent
     * yields NO_DATA. Other request codes are ignored.
     */
    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RESOLUTION) {
            if (data != null) {
                handlePurchaseResult(data);
            } else {
                finishWithResult(BillingResults.NO_DATA);
            }
        }
    }
}
