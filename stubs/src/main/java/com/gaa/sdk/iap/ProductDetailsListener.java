package com.gaa.sdk.iap;

/** Stand-in: the ONE store SDK's (GAA) ProductDetailsListener, called on the main thread. */
public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult result, java.util.List<ProductDetail> productDetails);
}
