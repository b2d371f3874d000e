package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) ConsumeListener, called on the main thread. */
public interface ConsumeListener {
    void onConsumeResponse(IapResult result, PurchaseData purchaseData);
}
