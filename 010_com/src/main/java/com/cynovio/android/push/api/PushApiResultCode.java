/*
 * Groups the integer result codes in a source-only annotation; NETWORK_ERROR, INVALID_RESPONSE and
 * JSON_ERROR are set locally by BasePushApi, while checkHeader passes server header codes through
 * in the same int space.
 */
package com.cynovio.android.push.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PushApiResultCode {

    int OK = 0;
    int NETWORK_ERROR = -1;
    int INVALID_REQUEST = -2;
    int INVALID_RESPONSE = -3;
    int HTTP_ERROR = -4;
    int JSON_ERROR = -5;
    int ERROR = -6;
    int FEATURE_NOT_SUPPORTED = -7;

    int INVALID_TOKEN = 40401;
    int RECIPIENT_OR_CONTACT_NOT_FOUND = 404000;
}
