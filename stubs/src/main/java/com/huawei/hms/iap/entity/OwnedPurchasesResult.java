package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

import java.util.List;

/**
 * Stand-in: the HMS IAP owned purchases answer (com.huawei.hms.iap.entity): the purchase data
 * and the signatures, by index, and the token of the next page (null on the last).
 */
public class OwnedPurchasesResult extends Result {
    private List<String> inAppPurchaseDataList;
    private List<String> inAppSignature;
    private String continuationToken;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public void setInAppPurchaseDataList(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public void setInAppSignature(List<String> inAppSignature) {
        this.inAppSignature = inAppSignature;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
