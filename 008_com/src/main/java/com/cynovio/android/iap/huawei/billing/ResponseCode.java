/*
 * Integer codes shared by BillingResult and BillingMessages; only SUCCESS counts as success, and
 * UNKNOWN marks unrecognized exceptions.
 */
package com.cynovio.android.iap.huawei.billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Response codes of billing results.
 */
@SuppressWarnings("unused")
@Retention(RetentionPolicy.SOURCE)
public @interface ResponseCode {
    int SUCCESS = 0;
    int DEVELOPER_ERROR = 5;
    int ERROR = 6;
    int UNKNOWN = 999999999;
}
