package com.huawei.hms.iap.entity;

/** Stand-in: the HMS IAP consumption request (com.huawei.hms.iap.entity), by purchase token. */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
