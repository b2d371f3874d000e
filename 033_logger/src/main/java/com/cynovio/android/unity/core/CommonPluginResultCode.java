package com.cynovio.android.unity.core;

/**
 * Result codes that every plugin's actions share; each plugin has its own codes besides
 * (e.g. the logger's 20000).
 */
public enum CommonPluginResultCode {

    SUCCESS(0),
    NOT_SUPPORTED_URI(10001),
    INVALID_PARAMETER(10002),
    INVALID_CALLBACK(10003),
    PLUGIN_INTERNAL_ERROR(10004);

    private final int mCode;

    CommonPluginResultCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
