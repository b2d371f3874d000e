package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/** Stand-in: an HMS IAP call failure (com.huawei.hms.iap) carrying its status. */
public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
