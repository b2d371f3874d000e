package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in: HMS IAP purchase data (com.huawei.hms.iap.entity), read from its JSON. */
public class InAppPurchaseData {
    private final String orderID;
    private final String productId;
    private final String purchaseToken;
    private final String developerPayload;
    private final int purchaseState;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        orderID = json.optString("orderId", null);
        productId = json.optString("productId", null);
        purchaseToken = json.optString("purchaseToken", null);
        developerPayload = json.optString("developerPayload", null);
        purchaseState = json.optInt("purchaseState", -1);
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** 0 purchased, 1 cancelled, 2 refunded; -1 when unknown. */
    public int getPurchaseState() {
        return purchaseState;
    }
}
