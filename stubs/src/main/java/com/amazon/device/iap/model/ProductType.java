package com.amazon.device.iap.model;

/** Stand-in: the Amazon Appstore SDK's product types. */
public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
