package com.cynovio.stubs;

import static com.cynovio.stubs.StandInServer.json;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Stand-in: the Play Store on the device, with Google's billing servers behind it, that the Play
 * Billing Library (its stand-in in com.android.billingclient.api) talks to. It holds in memory the
 * catalogue of products and the purchases the user owns. A purchase flow ends unpaid (user
 * cancelled) unless a test's own call to {@link #payNextFlow(Consumer)} pays it; acknowledging and
 * consuming change what the user owns.
 */
public final class PlayStoreStandIn {

    private static final int OK = 0;
    private static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, String> skuTypes = new LinkedHashMap<>();
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final AtomicLong orders = new AtomicLong(1000);
    private static Consumer<String> nextFlowPaid;

    private PlayStoreStandIn() {
    }

    /** Puts a product in the catalogue (sku type "inapp" or "subs"; price in micros). */
    public static synchronized void putProduct(String sku, String skuType, String title, long priceAmountMicros,
                                               String currency) {
        skuTypes.put(sku, skuType);
        catalogue.put(sku, json("productId", sku, "type", skuType, "title", title, "description", title,
                "price", currency + " " + priceAmountMicros / 1e6, "price_amount_micros", priceAmountMicros,
                "price_currency_code", currency, "subscriptionPeriod", "subs".equals(skuType) ? "P1M" : "")
                .toString());
    }

    /**
     * A test's own call: the user pays the next purchase flow. Its receipt is handed to
     * {@code receiptPaid} (e.g. the mobill stand-in's setPaid), as Google's servers would confirm it.
     */
    public static synchronized void payNextFlow(Consumer<String> receiptPaid) {
        nextFlowPaid = receiptPaid;
    }

    /**
     * A test's own call: a paid purchase that the user owns and no app has finished (neither
     * acknowledged nor consumed), without obfuscated ids.
     */
    public static synchronized Purchase putPaidPurchase(String sku, String developerPayload) {
        return own(sku, null, null, developerPayload);
    }

    /** The purchases the user owns. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** Forgets the catalogue and the purchases. */
    public static synchronized void clear() {
        skuTypes.clear();
        catalogue.clear();
        owned.clear();
        nextFlowPaid = null;
    }

    /** The details of the products of a type among the given SKUs. */
    public static synchronized List<SkuDetails> skuDetails(String skuType, List<String> skus) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            if (skuType.equals(skuTypes.get(sku))) {
                try {
                    details.add(new SkuDetails(catalogue.get(sku)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return details;
    }

    /** The owned purchases of products of a type. */
    public static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (skuType.equals(skuTypes.get(purchase.getProducts().get(0)))) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    /** The end of a purchase flow: the paid purchase, or null when the user did not pay. */
    public static synchronized Purchase endFlow(BillingFlowParams params) {
        Consumer<String> receiptPaid = nextFlowPaid;
        nextFlowPaid = null;
        if (receiptPaid == null) {
            return null;
        }
        Purchase purchase = own(params.getSkuDetails().getSku(), params.getObfuscatedAccountId(),
                params.getObfuscatedProfileId(), null);
        receiptPaid.accept(purchase.getOriginalJson());
        return purchase;
    }

    public static synchronized BillingResult consume(String purchaseToken) {
        return result(owned.remove(purchaseToken) != null);
    }

    public static synchronized BillingResult acknowledge(String purchaseToken) {
        Purchase purchase = owned.get(purchaseToken);
        if (purchase != null) {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                owned.put(purchaseToken, signed(json));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result(purchase != null);
    }

    private static Purchase own(String sku, String accountId, String profileId, String developerPayload) {
        long order = orders.incrementAndGet();
        String token = UUID.randomUUID().toString();
        JSONObject json = json("orderId", "GPA." + order, "productId", sku, "purchaseTime", System.currentTimeMillis(),
                "purchaseState", 0, "purchaseToken", token, "quantity", 1, "acknowledged", false);
        try {
            json.putOpt("obfuscatedAccountId", accountId).putOpt("obfuscatedProfileId", profileId)
                    .putOpt("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = signed(json);
        owned.put(token, purchase);
        return purchase;
    }

    /** The purchase with its signature: Base64 of the SHA-256 digest of its JSON. */
    private static Purchase signed(JSONObject json) {
        try {
            String receipt = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(receipt.getBytes(StandardCharsets.UTF_8));
            return new Purchase(receipt, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(boolean owned) {
        return BillingResult.newBuilder().setResponseCode(owned ? OK : ITEM_NOT_OWNED)
                .setDebugMessage(owned ? "" : "Item not owned.").build();
    }
}
