package com.amazon.device.iap.model;

/** Stand-in: the Amazon Appstore SDK's answers to notifyFulfillment. */
public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
