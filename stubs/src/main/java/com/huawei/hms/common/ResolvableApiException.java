package com.huawei.hms.common;

/** Stand-in: an HMS failure the user can resolve (com.huawei.hms.common), not served here. */
public class ResolvableApiException extends Exception {
    private final int statusCode;

    public ResolvableApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
