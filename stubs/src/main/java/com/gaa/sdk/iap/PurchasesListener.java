package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) PurchasesListener, called on the main thread. */
public interface PurchasesListener {
    void onPurchasesResponse(IapResult result, java.util.List<PurchaseData> purchases);
}
