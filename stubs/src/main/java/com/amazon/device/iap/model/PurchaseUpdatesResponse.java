package com.amazon.device.iap.model;

import java.util.List;

/** Stand-in: the Amazon Appstore SDK's answer to getPurchaseUpdates. */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final UserData userData;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, UserData userData, List<Receipt> receipts) {
        this.requestId = requestId;
        this.userData = userData;
        this.receipts = receipts;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return RequestStatus.SUCCESSFUL;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }
}
