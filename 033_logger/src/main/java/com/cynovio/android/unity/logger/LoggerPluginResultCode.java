package com.cynovio.android.unity.logger;

/**
 * The enum Logger plugin result code.
 */
public enum LoggerPluginResultCode {

    /**
     * Not initialize logger plugin result code.
     */
    NOT_INITIALIZE(20000);

    /**
     * Numeric code reported to Unity, e.g. NOT_INITIALIZE is 20000.
     */
    private int mCode;

    LoggerPluginResultCode(int code) {
        mCode = code;
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public int getCode() {
        return mCode;
    }


}
