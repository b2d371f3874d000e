package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in: the ONE store SDK's (GAA) purchase, read from the store's receipt (its original JSON)
 * and signature; whether it is acknowledged is the store's state of it.
 */
public class PurchaseData {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    private final boolean acknowledged;

    PurchaseData(String originalJson, String signature, boolean acknowledged) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    String getProductType() {
        return json.optString("productType");
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload", null);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData: " + originalJson + (acknowledged ? " (acknowledged)" : "");
    }
}
