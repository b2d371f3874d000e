package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynovio.stubs.PlayStoreStandIn;

import java.util.Collections;

/**
 * Stand-in: Play Billing Library's BillingClient. It connects to the Play Store (its stand-in,
 * {@link PlayStoreStandIn}) and answers each call from what the store holds, on the main thread
 * as the library does. A purchase flow ends unpaid (user cancelled) unless a test's own call paid it.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            if (connectionState == ConnectionState.CONNECTING) {
                connectionState = ConnectionState.CONNECTED;
                stateListener.onBillingSetupFinished(result(OK, ""));
            } else {
                stateListener.onBillingSetupFinished(result(SERVICE_DISCONNECTED, "Connection closed."));
            }
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (connectionState != ConnectionState.CONNECTED) {
            return disconnected();
        }
        mainHandler.post(() -> {
            Purchase paid = PlayStoreStandIn.endFlow(params);
            if (paid == null) {
                listener.onPurchasesUpdated(result(USER_CANCELED, "User canceled."), null);
            } else {
                listener.onPurchasesUpdated(result(OK, ""), Collections.singletonList(paid));
            }
        });
        return result(OK, "");
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        answer(() -> responseListener.onSkuDetailsResponse(result(OK, ""),
                PlayStoreStandIn.skuDetails(params.getSkuType(), params.getSkusList())),
                () -> responseListener.onSkuDetailsResponse(disconnected(), null));
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        answer(() -> responseListener.onQueryPurchasesResponse(result(OK, ""),
                PlayStoreStandIn.purchases(params.getProductType())),
                () -> responseListener.onQueryPurchasesResponse(disconnected(), Collections.<Purchase>emptyList()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        answer(() -> responseListener.onConsumeResponse(
                PlayStoreStandIn.consume(params.getPurchaseToken()), params.getPurchaseToken()),
                () -> responseListener.onConsumeResponse(disconnected(), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        answer(() -> responseListener.onAcknowledgePurchaseResponse(
                PlayStoreStandIn.acknowledge(params.getPurchaseToken())),
                () -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
    }

    /** Answers on the main thread: connected, from the store; else disconnected. */
    private void answer(Runnable connected, Runnable otherwise) {
        mainHandler.post(connectionState == ConnectionState.CONNECTED ? connected : otherwise);
    }

    private static BillingResult disconnected() {
        return result(SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
