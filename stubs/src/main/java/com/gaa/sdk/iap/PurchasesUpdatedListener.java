package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) PurchasesUpdatedListener, called on the main thread. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult result, java.util.List<PurchaseData> purchases);
}
