/*
 * Holds the text for billing results and maps numeric response codes to it. BillingResults uses
 * getMessageForCode as a fallback whenever a result arrives without its own message, so these
 * strings are what callers see in BillingResult.getMessage and, through BillingException, in
 * exception text. A few constants are not reached through codes at all; they are passed directly
 * for cases a code alone does not describe, such as a closed billing dialog or a missing app
 * store.
 */
package com.cynovio.android.iap.huawei.billing;

import androidx.annotation.NonNull;

class BillingMessages {
    static final String MSG_SUCCESS = "Success.";
    static final String MSG_DEVELOPER_ERROR = "Developer error.";
    static final String MSG_ERROR = "Error.";
    static final String MSG_IAP_CLIENT_NULL = "Iap client can't be null.";
    /**
     * Used when no result object came back at all, such as a null purchase intent result or a
     * blocking wait that ends with nothing set.
     */
    static final String MSG_NO_RESULT = "No result.";

    /**
     * Used when a result came back but lacked its payload, such as missing purchase data or
     * signature, a status with no resolution, or a successful result whose data is null.
     */
    static final String MSG_NO_DATA = "No data.";

    /**
     * Sent with code 60000 by ProxyBillingActivity when it is destroyed while finishing without
     * having broadcast any other result.
     */
    static final String MSG_BILLING_DIALOG_CLOSED = "Billing dialog closed.";
    /**
     * Replaces the exception's own text when a ResolvableApiException carries status 907135003;
     * getMessageForCode alone would give MSG_INVALID_API_CLIENT for that code.
     */
    static final String MSG_HUAWEI_APPGALLERY_NOT_FOUND = "Not found Huawei AppGallery.";

    static final String MSG_COMMON_FAILURE = "Common error code upon a failure.";
    static final String MSG_DEFAULT_ERROR = "Default error code, which is returned when no payment result is obtained from IAP.";
    static final String MSG_USER_CANCELED = "The user cancels the payment.";
    static final String MSG_PARAMETER_ERROR = "Parameter error (including no parameter).";
    static final String MSG_IAP_NOT_ENABLED = "The IAP service is not enabled.";
    static final String MSG_INCORRECT_PRODUCT = "Incorrect product information.";
    static final String MSG_TOO_FREQUENT_CALLS = "Too frequent API calls.";
    static final String MSG_NETWORK_ERROR = "Network connection exception.";
    static final String MSG_PRODUCT_TYPE_MISMATCH = "The found product type is inconsistent with that defined in the PMS.";
    static final String MSG_PRODUCT_NOT_RELEASED = "The app to which the product belongs is not released in a specified location.";
    static final String MSG_NOT_SIGNED_IN = "The HUAWEI ID is not signed in.";
    static final String MSG_ALREADY_OWNED = "A user failed to purchase a product because the user already owns the product.";
    static final String MSG_NOT_OWNED = "A user failed to consume a product because the user does not own the product.";
    static final String MSG_ALREADY_CONSUMED = "The product has been consumed and cannot be consumed again.";
    static final String MSG_REGION_NOT_SUPPORTED = "The country or region of the signed-in HUAWEI ID does not support IAP.";
    static final String MSG_RISK_CONTROL_REJECTED = "The user triggers risk control, and the transaction is rejected.";
    static final String MSG_INVALID_INPUT = "Incorrect input parameters.";
    static final String MSG_INTERNAL_ERROR = "An internal error occurred and cannot be rectified.";
    static final String MSG_API_NOT_FOUND = "Failed to query the specified service API, because the API does not exist or the API instance failed to be created.";
    static final String MSG_INVALID_API_CLIENT = "Invalid ApiClient object.";
    static final String MSG_AIDL_TIMEOUT = "AIDL call timed out.";
    static final String MSG_SERVICE_UNAVAILABLE = "This service is unavailable in this region.";
    static final String MSG_AIDL_SESSION_INVALID = "HMS Core SDK internal error. The AIDL connection session is invalid.";
    static final String MSG_HMS_CONFIG_INVALID = "HMS version config invalid.";
    static final String MSG_UNKNOWN = "Unknown.";

    /**
     * Codes 0, 5 and 6 come from ResponseCode and the rest are literal platform codes. Any code
     * not listed, such as 60055 or ResponseCode.UNKNOWN, falls to the default MSG_UNKNOWN, so the
     * result is never null. For example, BillingResults.create(60000, "") ends here and carries
     * "The user cancels the payment.".
     */
    @NonNull
    static String getMessageForCode(int responseCode) {
        switch (responseCode) {
            case ResponseCode.SUCCESS:
                return MSG_SUCCESS;
            case ResponseCode.DEVELOPER_ERROR:
                return MSG_DEVELOPER_ERROR;
            case ResponseCode.ERROR:
                return MSG_ERROR;
            case -1:
                return MSG_COMMON_FAILURE;
            case 1:
                return MSG_DEFAULT_ERROR;
            case 60000:
                return MSG_USER_CANCELED;
            case 60001:
                return MSG_PARAMETER_ERROR;
            case 60002:
                return MSG_IAP_NOT_ENABLED;
            case 60003:
                return MSG_INCORRECT_PRODUCT;
            case 60004:
                return MSG_TOO_FREQUENT_CALLS;
            case 60005:
                return MSG_NETWORK_ERROR;
            case 60006:
                return MSG_PRODUCT_TYPE_MISMATCH;
            case 60007:
                return MSG_PRODUCT_NOT_RELEASED;
            case 60050:
                return MSG_NOT_SIGNED_IN;
            case 60051:
                return MSG_ALREADY_OWNED;
            case 60052:
                return MSG_NOT_OWNED;
            case 60053:
                return MSG_ALREADY_CONSUMED;
            case 60054:
                return MSG_REGION_NOT_SUPPORTED;
            case 60056:
                return MSG_RISK_CONTROL_REJECTED;
            case 907135000:
                return MSG_INVALID_INPUT;
            case 907135001:
                return MSG_INTERNAL_ERROR;
            case 907135002:
                return MSG_API_NOT_FOUND;
            case 907135003:
                return MSG_INVALID_API_CLIENT;
            case 907135004:
                return MSG_AIDL_TIMEOUT;
            case 907135005:
                return MSG_SERVICE_UNAVAILABLE;
            case 907135006:
                return MSG_AIDL_SESSION_INVALID;
            case 907135007:
                return MSG_HMS_CONFIG_INVALID;
            default:
                return MSG_UNKNOWN;
        }
    }
}
