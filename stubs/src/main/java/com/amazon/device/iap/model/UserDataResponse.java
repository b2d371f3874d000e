package com.amazon.device.iap.model;

/** Stand-in: the Amazon Appstore SDK's answer to getUserData. */
public final class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final UserData userData;

    public UserDataResponse(RequestId requestId, UserData userData) {
        this.requestId = requestId;
        this.userData = userData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return userData != null ? RequestStatus.SUCCESSFUL : RequestStatus.FAILED;
    }

    public UserData getUserData() {
        return userData;
    }
}
