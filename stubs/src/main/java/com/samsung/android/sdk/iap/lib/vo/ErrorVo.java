package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in: the Samsung In-App Purchase SDK's ErrorVo, the outcome of a request (0 = no error).
 */
public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorString() { return errorString; }
}
