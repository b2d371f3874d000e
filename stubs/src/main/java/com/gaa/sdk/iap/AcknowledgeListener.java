package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) AcknowledgeListener, called on the main thread. */
public interface AcknowledgeListener {
    void onAcknowledgeResponse(IapResult result, PurchaseData purchaseData);
}
