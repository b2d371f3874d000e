/*
 * Maps the store client's result codes onto the SDK's IapResult codes, so callers see one shared
 * set of outcomes. A OneStoreResult is first wrapped in a OneStoreException so that both kinds of
 * input pass through the single switch in fromOneStoreException, and toIapException wraps that
 * same mapping in an IapException for throwing.
 */
package com.cynovio.android.iap.onestore.util;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;

public class ResultConverter {
    public static IapException toIapException(@NonNull OneStoreException ex) {
        return new IapException(fromOneStoreException(ex));
    }

    public static IapResult fromOneStoreResult(@NonNull OneStoreResult result) {
        return fromOneStoreException(new OneStoreException(result));
    }

    public static IapResult fromOneStoreException(@NonNull OneStoreException ex) {
        final int resultCode;
        // Several store codes collapse onto one SDK code: RESULT_DEVELOPER_ERROR and the three
        // IAP_ERROR codes for bad arguments, parsing and signature checks all become
        // DEVELOPER_ERROR, so the original code can only be recovered from the exception attached
        // to the result.
        switch (ex.getResultCode()) {
            case RESULT_OK:
                resultCode = IapResult.OK;
                break;

            case RESULT_NEED_LOGIN:
                resultCode = IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN;
                break;

            case RESULT_NEED_UPDATE:
                resultCode = IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED;
                break;

            case RESULT_SECURITY_ERROR:
                resultCode = IapResult.ONESTORE_SECURITY_ERROR;
                break;

            case RESULT_FAIL:
                resultCode = IapResult.ONESTORE_PURCHASE_FAILED;
                break;

            case RESULT_SERVICE_DISCONNECTED:
                resultCode = IapResult.SERVICE_DISCONNECTED;
                break;

            case RESULT_USER_CANCELED:
                resultCode = IapResult.USER_CANCELED;
                break;

            case RESULT_SERVICE_UNAVAILABLE:
                resultCode = IapResult.SERVICE_UNAVAILABLE;
                break;

            case RESULT_BILLING_UNAVAILABLE:
                resultCode = IapResult.BILLING_UNAVAILABLE;
                break;

            case RESULT_ITEM_UNAVAILABLE:
                resultCode = IapResult.PRODUCT_UNAVAILABLE;
                break;

            case RESULT_DEVELOPER_ERROR:

            case IAP_ERROR_ILLEGAL_ARGUMENT:
            case IAP_ERROR_DATA_PARSING:
            case IAP_ERROR_SIGNATURE_VERIFICATION:
                resultCode = IapResult.DEVELOPER_ERROR;
                break;

            case RESULT_ERROR:
                resultCode = IapResult.ERROR;
                break;

            case RESULT_ITEM_ALREADY_OWNED:
                resultCode = IapResult.PRODUCT_ALREADY_OWNED;
                break;

            case RESULT_ITEM_NOT_OWNED:
                resultCode = IapResult.PRODUCT_NOT_OWNED;
                break;

            // Any store code not listed above becomes UNDEFINED_ERROR instead of throwing.
            default:
                resultCode = IapResult.UNDEFINED_ERROR;
                break;
        }
        // The message is looked up by the mapped SDK code, not taken from the store exception, so
        // all store codes mapped to DEVELOPER_ERROR share one message; the store exception is
        // passed as the third argument to keep its details.
        String message = IapResult.getResultMessages(resultCode);
        return new IapResult(resultCode, message, ex);
    }
}
