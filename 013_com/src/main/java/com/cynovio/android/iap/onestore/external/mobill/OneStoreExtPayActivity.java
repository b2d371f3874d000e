/*
 * Hosts the external payment web page and reports its outcome to the rest of the app as a local
 * broadcast. On first creation it loads the URI from the launching intent and marks a cancellation
 * as owed. Page callbacks, intent failures and load errors reach `webViewHandler`, which calls
 * `purchaseResponseListener`; that listener broadcasts the response as JSON and finishes the
 * screen. If the screen finishes before any result was broadcast, such as by the back key with no
 * page history, `onDestroy` broadcasts a CANCEL result. The owed-cancel flag is saved and restored
 * across recreation.
 */
package com.cynovio.android.iap.onestore.external.mobill;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.mobill.ExtPayMobillClient;
import com.cynovio.android.iap.mobill.ExtPayPurchaseResponse;
import com.cynovio.android.iap.mobill.ui.ExtPayActivity;
import com.cynovio.android.iap.mobill.ui.ExtPayWebViewClient;
import com.cynovio.android.util.Validate;

/**
 * Activity that manages external payment flow.
 */
public final class OneStoreExtPayActivity extends ExtPayActivity {
    private static final String TAG = "OneStoreExternalPaymentActivity";

    /**
     * Intent action of {@link #sendPurchaseResult(ExtPayPurchaseResponse)} and {@link LocalBroadcastManager}.
     */
    public static final String ACTION_PURCHASE_RESULT = "intent.action.PURCHASE_RESULT";

    /**
     * A bundle key of the external payment URI to launch.
     */
    public static final String EXTRA_PAYMENT_URI = "key_external_payment_uri";
    /**
     * A bundle key of the external payment(In-App Purchase) result data.
     */
    public static final String EXTRA_RESULT_DATA = "key_result_data";

    /**
     * A bundle key that sends a broadcast of cancellation when the screen is destroyed due to other reasons.
     */
    private static final String EXTRA_SEND_CANCELLED_BROADCAST = "send_cancelled_broadcast_if_finished";

    /**
     * Every response from the page ends here: the result is broadcast first, which clears the
     * pending-cancel flag, and only then is `finish()` called, so `onDestroy` does not add a
     * second CANCEL broadcast.
     */
    @NonNull
    private final ExtPayMobillClient.ExtPayPurchaseResponseListener purchaseResponseListener = new ExtPayMobillClient.ExtPayPurchaseResponseListener() {
        @Override
        public void onResponse(@NonNull ExtPayPurchaseResponse response) {
            IapLog.d(TAG, "onHandled : " + response);

            sendPurchaseResult(response);

            finish();
        }
    };

    /**
     * Built in the constructor because it needs `purchaseResponseListener`. Field initializers run
     * before the constructor body, so the listener is already set when it is passed in.
     */
    @NonNull
    private final PurchaseWebViewHandler webViewHandler;

    /**
     * True from first creation until a result has been broadcast; `onDestroy` reads it to decide
     * whether a CANCEL result is still owed.
     */
    private boolean cancelBroadcastPending;

    /**
     * Constructs a new instance.
     */
    public OneStoreExtPayActivity() {
        webViewHandler = new PurchaseWebViewHandler(purchaseResponseListener);
    }

    @NonNull
    private String getPaymentUri() {
        String uri = getIntent().getStringExtra(EXTRA_PAYMENT_URI);
        Validate.notNullOrEmpty(uri, "Payment URI cannot be null or empty.");
        return uri;
    }

    /**
     * Deliver the purchase result and {@link LocalBroadcastManager#sendBroadcast(Intent)}.
     *
     * @param response The In-App Purchase result.
     */
    private void sendPurchaseResult(@NonNull ExtPayPurchaseResponse response) {
        Intent intent = new Intent(ACTION_PURCHASE_RESULT);
        // The response travels as a JSON string extra, so receivers must parse it back from
        // `EXTRA_RESULT_DATA`.
        intent.putExtra(EXTRA_RESULT_DATA, response.toJsonString());

        LocalBroadcastManager.getInstance(OneStoreExtPayActivity.this).sendBroadcast(intent);
        // Clearing the flag here covers both real results and the cancel result itself, so at most
        // one cancel is sent per finish.
        cancelBroadcastPending = false;
    }

    private void sendCancelledResult() {
        // The cancel result records the page the WebView was showing, so the receiver can tell
        // where the user left the flow.
        ExtPayPurchaseResponse response = new ExtPayPurchaseResponse.Builder()
                .setStatus("CANCEL")
                .setPurchaseResultUrl(getWebView().getUrl())
                .build();

        sendPurchaseResult(response);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start loads the payment URI. A recreated activity does not load it here; it
        // takes the pending flag from the saved state, defaulting to false.
        if (savedInstanceState == null) {
            loadUrl(getPaymentUri());
            cancelBroadcastPending = true;
        } else {
            cancelBroadcastPending = savedInstanceState.getBoolean(EXTRA_SEND_CANCELLED_BROADCAST, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // `isFinishing()` separates a real exit from destruction for recreation, such as a
        // configuration change. In the recreation case no cancel is sent, because the saved flag
        // carries over.
        if (isFinishing() && cancelBroadcastPending) {
            sendCancelledResult();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting the flag lets a recreated screen still send the CANCEL result if it is later
        // finished without a response.
        outState.putBoolean(EXTRA_SEND_CANCELLED_BROADCAST, cancelBroadcastPending);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web page history. Only with no history left does it finish, which
        // triggers the CANCEL broadcast in `onDestroy` if no result was sent. The key is consumed
        // in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // Connects the WebView's URL loading and error events to `webViewHandler`, which turns
        // them into purchase responses.
        return new ExtPayWebViewClient(webViewHandler);
    }
}
