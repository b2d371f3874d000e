package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Stand-in: the ONE store SDK's (GAA) PurchaseClient, which talks to the device's ONE store app.
 * The store, its products and the purchases it holds, is kept in memory and shared by every
 * client, as the one store app of a device is; the app answers as installed with a user logged
 * in. A purchase flow ends cancelled by the user, unless a test's own call to
 * {@link #setPaid(String, Consumer)} paid the next purchase of that product; acknowledging and
 * consuming change the purchases held. Every answer comes on the main thread.
 */
public class PurchaseClient {
    private static final Map<String, ProductDetail> products = new ConcurrentHashMap<>();
    private static final List<PurchaseData> purchases = new CopyOnWriteArrayList<>();
    private static final Map<String, Consumer<PurchaseData>> paid = new ConcurrentHashMap<>();
    private static final AtomicLong orders = new AtomicLong(1000);

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Registers a product in the store; its type is {@code inapp} or {@code auto}. */
    public static void putProduct(String productId, String type, String title, long priceAmountMicros,
                                  String priceCurrencyCode) {
        products.put(productId, new ProductDetail(productId, type, title, priceAmountMicros, priceCurrencyCode));
    }

    /** A test's own call: the user pays the next purchase of the product, and whenPaid gets it. */
    public static void setPaid(String productId, Consumer<PurchaseData> whenPaid) {
        paid.put(productId, whenPaid);
    }

    /** The purchases the store holds (bought and not consumed). */
    public static List<PurchaseData> getPurchases() {
        return new ArrayList<>(purchases);
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        answer(() -> stateListener.onSetupFinished(result(0, "Success.")));
    }

    public void endConnection() {
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetail> found = new ArrayList<>();
        for (String productId : params.getProductIdList()) {
            ProductDetail detail = products.get(productId);
            if (detail != null && detail.getType().equals(params.getProductType())) {
                found.add(detail);
            }
        }
        answer(() -> detailsListener.onProductDetailsResponse(result(0, "Success."), found));
    }

    public void queryPurchasesAsync(String productType, PurchasesListener purchasesListener) {
        List<PurchaseData> found = new ArrayList<>();
        for (PurchaseData purchase : purchases) {
            if (purchase.getProductType().equals(productType)) {
                found.add(purchase);
            }
        }
        answer(() -> purchasesListener.onPurchasesResponse(result(0, "Success."), found));
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        Consumer<PurchaseData> whenPaid = paid.remove(params.getProductId());
        if (whenPaid == null) {
            answer(() -> listener.onPurchasesUpdated(result(1, "User canceled."), null));
            return;
        }
        try {
            String receipt = new JSONObject().put("orderId", "ONESTORE-" + orders.incrementAndGet())
                    .put("packageName", context.getPackageName()).put("productId", params.getProductId())
                    .put("productType", params.getProductType()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", params.getDeveloperPayload()).toString();
            // The store signs the receipt; holding no signing key, the stand-in puts its digest.
            String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(receipt.getBytes(StandardCharsets.UTF_8)));
            PurchaseData purchase = new PurchaseData(receipt, signature, false);
            purchases.add(purchase);
            whenPaid.accept(purchase);
            answer(() -> listener.onPurchasesUpdated(result(0, "Success."), Collections.singletonList(purchase)));
        } catch (JSONException | NoSuchAlgorithmException e) {
            answer(() -> listener.onPurchasesUpdated(result(6, e.getMessage()), null));
        }
    }

    public void launchLoginFlowAsync(Activity activity, IapResultListener resultListener) {
        answer(() -> resultListener.onResponse(result(0, "Success.")));
    }

    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener resultListener) {
        answer(() -> resultListener.onResponse(result(0, "Success.")));
    }

    public void acknowledgeAsync(AcknowledgeParams params, AcknowledgeListener acknowledgeListener) {
        PurchaseData held = held(params.getPurchaseData());
        if (held == null) {
            answer(() -> acknowledgeListener.onAcknowledgeResponse(result(8, "Item not owned."), null));
            return;
        }
        try {
            PurchaseData acknowledged = new PurchaseData(held.getOriginalJson(), held.getSignature(), true);
            purchases.set(purchases.indexOf(held), acknowledged);
            answer(() -> acknowledgeListener.onAcknowledgeResponse(result(0, "Success."), acknowledged));
        } catch (JSONException e) {
            answer(() -> acknowledgeListener.onAcknowledgeResponse(result(6, e.getMessage()), null));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        PurchaseData held = held(params.getPurchaseData());
        if (held == null) {
            answer(() -> consumeListener.onConsumeResponse(result(8, "Item not owned."), params.getPurchaseData()));
            return;
        }
        purchases.remove(held);
        answer(() -> consumeListener.onConsumeResponse(result(0, "Success."), held));
    }

    private static PurchaseData held(PurchaseData purchase) {
        for (PurchaseData held : purchases) {
            if (purchase != null && held.getOrderId().equals(purchase.getOrderId())) {
                return held;
            }
        }
        return null;
    }

    private static IapResult result(int code, String message) {
        return IapResult.newBuilder().setResponseCode(code).setMessage(message).build();
    }

    private void answer(Runnable answer) {
        main.post(answer);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }
}
