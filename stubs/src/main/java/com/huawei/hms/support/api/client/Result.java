package com.huawei.hms.support.api.client;

/** Stand-in: the base of HMS call results (com.huawei.hms.support.api.client), not served here. */
public class Result {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
