package com.samsung.android.sdk.iap.lib.helper;

/**
 * Stand-in: the Samsung In-App Purchase SDK's HelperDefine (its operation modes).
 */
public class HelperDefine {

    public enum OperationMode {
        /** Requests run against the store as in production, without charging. */
        OPERATION_MODE_TEST,
        /** Every request fails. */
        OPERATION_MODE_TEST_FAILURE
    }
}
