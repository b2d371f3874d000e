/*
 * Carries the outcome of an in-app purchase call as an integer code, a message and an optional
 * cause, and defines the shared code constants: general codes from -3 to 12, service codes in the
 * 100s, OneStore codes in the 300s, Galaxy codes in the 500s and 9999 for an undefined error.
 * Results are created by the constructors or newSuccess, and getResultMessages maps a bare code to
 * its text in IapResultMessages. Success means exactly code OK (0); every other value counts as
 * failure. JSON output goes through toJsonObject, and the string forms return null when it fails.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class IapResult {

    /**
     * Negative codes sit alongside positive ones; only OK (0) is treated as success by isSuccess,
     * so SERVICE_TIMEOUT (-3) is a failure just like ERROR (6).
     */
    public static final int SERVICE_TIMEOUT = -3;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int PRODUCT_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int PRODUCT_ALREADY_OWNED = 7;
    public static final int PRODUCT_NOT_OWNED = 8;
    public static final int USER_ID_NOT_REGISTERED = 9;
    public static final int PURCHASE_PENDING = 10;
    public static final int NETWORK_ERROR = 12;

    /* IapService Result Code */
    public static final int INACTIVATED_APP = 101;
    @Deprecated
    public static final int NETWORK_NOT_CONNECTED = 102;
    public static final int VERIFY_PURCHASE_FAILED = 103;
    public static final int PURCHASE_ALREADY_CONSUMED = 104;
    public static final int PURCHASE_ALREADY_REFUNDED = 105;
    public static final int PURCHASE_LIMIT_EXCEEDED = 106;

    /* OneStore Result Code */
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301; // OneStore 서비스 로그인 필요
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302; // OneStore 업데이트 또는 설치 필요
    public static final int ONESTORE_SECURITY_ERROR = 303; // OneStore에서 보안적인 위험을 인식
    public static final int ONESTORE_PURCHASE_FAILED = 304; // OneStore 인app 결제 요청 실패

    /* Galaxy Result Code */
    public static final int GALAXY_NOT_LOGGED_IN = 501; // Galaxy 서비스 로그인 필요
    public static final int GALAXY_NOT_UPDATED = 502; // Galaxy 업데이트 또는 설치 필요
    public static final int GALAXY_PURCHASE_FAILED = 504; // Galaxy 인app 결제 요청 실패
    public static final int GALAXY_SERVICE_DENIED = 505; // Galaxy 서비스 권한 설정 필요

    /**
     * Has its own message, distinct from the unknown-error text that getResultMessages returns for
     * codes without a case.
     */
    public static final int UNDEFINED_ERROR = 9999;

    /**
     * All three fields are final and there are no setters, so a result never changes after
     * construction; this lets IapResults hand out shared instances.
     */
    private final int code;
    private final String message;
    private final Throwable cause;

    /**
     * The message is stored as given; nothing here checks it for null or matches it to the code.
     */
    public IapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public IapResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * Keeps code OK but lets the caller pick the message; the no-argument overload uses the
     * standard success text.
     */
    public static IapResult newSuccess(@NonNull String message) {
        return new IapResult(OK, message);
    }

    public static IapResult newSuccess() {
        return new IapResult(OK, IapResultMessages.SUCCESS);
    }

    /**
     * Looks up the standard text with one case per mapped constant: 7 gives the already-owned
     * text, 9999 gives the undefined-error text, and a value with no case, such as 42, falls to
     * the default unknown-error text. It never returns null, since every branch assigns a
     * constant.
     */
    public static String getResultMessages(int result) {
        String message;
        switch (result) {
            case SERVICE_TIMEOUT:
                message = IapResultMessages.SERVICE_TIMEOUT;
                break;
            case FEATURE_NOT_SUPPORTED:
                message = IapResultMessages.FEATURE_NOT_SUPPORTED;
                break;
            case SERVICE_DISCONNECTED:
                message = IapResultMessages.SERVICE_DISCONNECTED;
                break;
            case OK:
                message = IapResultMessages.SUCCESS;
                break;
            case USER_CANCELED:
                message = IapResultMessages.USER_CANCELED;
                break;
            case SERVICE_UNAVAILABLE:
                message = IapResultMessages.SERVICE_UNAVAILABLE;
                break;
            case BILLING_UNAVAILABLE:
                message = IapResultMessages.BILLING_UNAVAILABLE;
                break;
            case PRODUCT_UNAVAILABLE:
                message = IapResultMessages.PRODUCT_UNAVAILABLE;
                break;
            case DEVELOPER_ERROR:
                message = IapResultMessages.DEVELOPER_ERROR;
                break;
            case ERROR:
                message = IapResultMessages.ERROR;
                break;
            case PRODUCT_ALREADY_OWNED:
                message = IapResultMessages.PRODUCT_ALREADY_OWNED;
                break;
            case PRODUCT_NOT_OWNED:
                message = IapResultMessages.PRODUCT_NOT_OWNED;
                break;
            case USER_ID_NOT_REGISTERED:
                message = IapResultMessages.USER_ID_NOT_REGISTERED;
                break;
            case NETWORK_ERROR:
                message = IapResultMessages.NETWORK_ERROR;
                break;
            case ONESTORE_SERVICE_NOT_LOGGED_IN:
                message = IapResultMessages.ONESTORE_SERVICE_NOT_LOGGED_IN;
                break;
            case ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED:
                message = IapResultMessages.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED;
                break;
            case ONESTORE_SECURITY_ERROR:
                message = IapResultMessages.ONESTORE_SECURITY_ERROR;
                break;
            case ONESTORE_PURCHASE_FAILED:
                message = IapResultMessages.ONESTORE_PURCHASE_FAILED;
                break;
            case GALAXY_NOT_LOGGED_IN:
                message = IapResultMessages.GALAXY_NOT_LOGGED_IN;
                break;
            case GALAXY_NOT_UPDATED:
                message = IapResultMessages.GALAXY_NOT_UPDATED;
                break;
            case GALAXY_PURCHASE_FAILED:
                message = IapResultMessages.GALAXY_PURCHASE_FAILED;
                break;
            case GALAXY_SERVICE_DENIED:
                message = IapResultMessages.GALAXY_SERVICE_DENIED;
                break;
            case VERIFY_PURCHASE_FAILED:
                message = IapResultMessages.VERIFY_PURCHASE_FAILED;
                break;
            case PURCHASE_ALREADY_CONSUMED:
                message = IapResultMessages.PURCHASE_ALREADY_CONSUMED;
                break;
            case PURCHASE_ALREADY_REFUNDED:
                message = IapResultMessages.PURCHASE_ALREADY_REFUNDED;
                break;
            case PURCHASE_LIMIT_EXCEEDED:
                message = IapResultMessages.PURCHASE_LIMIT_EXCEEDED;
                break;
            case INACTIVATED_APP:
                message = IapResultMessages.INACTIVATED_APP;
                break;
            case UNDEFINED_ERROR:
                message = IapResultMessages.UNDEFINED_ERROR;
                break;
            default:
                message = IapResultMessages.UNKNOWN_ERROR;
                break;
        }
        return message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Only code 0 counts; PURCHASE_PENDING (10) therefore gives false here and true from
     * isFailure.
     */
    public boolean isSuccess() {
        return code == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * putOpt leaves out a null cause, so a result without one serialises to just code and message.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    /**
     * Prints the stack trace and returns null when toJsonObject throws.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as toJsonString with two-space indentation; toString relies on this and yields
     * "IapResult: null" if it fails.
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "IapResult: " + toJsonPrettyString();
    }
}
