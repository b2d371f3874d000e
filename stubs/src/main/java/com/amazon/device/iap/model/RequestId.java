package com.amazon.device.iap.model;

import java.util.UUID;

/** Stand-in: the Amazon Appstore SDK's id of one request. */
public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
