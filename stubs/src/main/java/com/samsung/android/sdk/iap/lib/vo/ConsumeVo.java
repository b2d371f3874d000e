package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in: the Samsung In-App Purchase SDK's ConsumeVo, the outcome of consuming one purchase
 * (0 consumed, 1 unknown purchase id, 3 not consumable, 4 already consumed).
 */
public class ConsumeVo {
    private final int statusCode;
    private final String statusString;

    public ConsumeVo(int statusCode, String statusString) {
        this.statusCode = statusCode;
        this.statusString = statusString;
    }

    public int getStatusCode() { return statusCode; }
    public String getStatusString() { return statusString; }
}
