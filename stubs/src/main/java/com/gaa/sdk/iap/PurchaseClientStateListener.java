package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) listener of the connection to the ONE store service. */
public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult result);

    void onServiceDisconnected();
}
