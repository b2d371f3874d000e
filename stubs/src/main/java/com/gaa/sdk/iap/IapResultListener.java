package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) IapResultListener, called on the main thread. */
public interface IapResultListener {
    void onResponse(IapResult result);
}
