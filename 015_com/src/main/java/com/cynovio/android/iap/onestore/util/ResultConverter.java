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

    /**
     * Wraps the result in an exception so both entry points share one mapping.
     */
    public static IapResult fromOneStoreResult(@NonNull OneStoreResult result) {
        return fromOneStoreException(new OneStoreException(result));
    }

    public static IapResult fromOneStoreException(@NonNull OneStoreException ex) {
        final int resultCode;
        // Maps each OneStore code to an IapResult code; any code not listed falls through to 9999.
        switch (ex.getResultCode()) {
            case RESULT_OK:
                resultCode = 0;
                break;

            case RESULT_NEED_LOGIN:
                resultCode = 301;
                break;

            case RESULT_NEED_UPDATE:
                resultCode = 302;
                break;

            case RESULT_SECURITY_ERROR:
                resultCode = 303;
                break;

            case RESULT_FAIL:
                resultCode = 304;
                break;

            case RESULT_SERVICE_DISCONNECTED:
                resultCode = -1;
                break;

            case RESULT_USER_CANCELED:
                resultCode = 1;
                break;

            case RESULT_SERVICE_UNAVAILABLE:
                resultCode = 2;
                break;

            case RESULT_BILLING_UNAVAILABLE:
                resultCode = 3;
                break;

            case RESULT_ITEM_UNAVAILABLE:
                resultCode = 4;
                break;

            // Developer errors and the three client-side errors for bad arguments, unparsable data
            // and failed signature checks all map to 5, so callers cannot tell them apart by code.
            case RESULT_DEVELOPER_ERROR:

            case IAP_ERROR_ILLEGAL_ARGUMENT:
            case IAP_ERROR_DATA_PARSING:
            case IAP_ERROR_SIGNATURE_VERIFICATION:
                resultCode = 5;
                break;

            case RESULT_ERROR:
                resultCode = 6;
                break;

            case RESULT_ITEM_ALREADY_OWNED:
                resultCode = 7;
                break;

            case RESULT_ITEM_NOT_OWNED:
                resultCode = 8;
                break;

            default:
                resultCode = 9999;
                break;
        }
        // The message comes from the mapped code, not from the OneStore code; the original
        // exception is kept in the result.
        String message = IapResult.getResultMessages(resultCode);
        return new IapResult(resultCode, message, ex);
    }
}
