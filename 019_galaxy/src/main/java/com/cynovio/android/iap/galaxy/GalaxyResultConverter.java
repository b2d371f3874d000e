package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.galaxy.client.GalaxyStoreException;
import com.cynovio.android.iap.galaxy.client.GalaxyStoreResult;

/**
 * Converts the Galaxy store's results to IAP results. The store result is kept as the cause, so
 * the logs can read its own code and description.
 */
class GalaxyResultConverter {

    @NonNull
    static IapException toIapException(@NonNull GalaxyStoreException exception) {
        return new IapException(toIapResult(exception));
    }

    @NonNull
    static IapResult toIapResult(@NonNull GalaxyStoreResult result) {
        return toIapResult(new GalaxyStoreException(result));
    }

    @NonNull
    private static IapResult toIapResult(@NonNull GalaxyStoreException exception) {
        final int resultCode;
        switch (exception.getResult().getCode()) {
            case GalaxyStoreResult.CODE_SUCCESS:
                resultCode = IapResult.OK;
                break;
            case GalaxyStoreResult.CODE_OTHER: // the payment was cancelled
                resultCode = IapResult.USER_CANCELED;
                break;
            case GalaxyStoreResult.CODE_FAIL:
            case GalaxyStoreResult.CODE_ERROR_1000: // the store could not be initialized
                resultCode = IapResult.SERVICE_UNAVAILABLE;
                break;
            case GalaxyStoreResult.CODE_ERROR_1001: // the store app needs an upgrade
                resultCode = IapResult.GALAXY_NOT_UPDATED;
                break;
            case GalaxyStoreResult.CODE_ERROR_1003: // already purchased
                resultCode = IapResult.PRODUCT_ALREADY_OWNED;
                break;
            case GalaxyStoreResult.CODE_ERROR_1005: // no such product
            case GalaxyStoreResult.CODE_ERROR_1007: // no such item group
                resultCode = IapResult.PRODUCT_UNAVAILABLE;
                break;
            case GalaxyStoreResult.CODE_ERROR_1008: // network not available
            case GalaxyStoreResult.CODE_ERROR_1009: // I/O error
                resultCode = IapResult.NETWORK_ERROR;
                break;
            case GalaxyStoreResult.CODE_ERROR_1010: // socket timeout
            case GalaxyStoreResult.CODE_ERROR_1011: // connect timeout
                resultCode = IapResult.SERVICE_TIMEOUT;
                break;
            case GalaxyStoreResult.CODE_ERROR_1013: // the shop is not available in this country
                resultCode = IapResult.BILLING_UNAVAILABLE;
                break;
            case GalaxyStoreResult.CODE_ERROR_1014: // the Samsung account must log in
                resultCode = IapResult.GALAXY_NOT_LOGGED_IN;
                break;
            case GalaxyStoreResult.CODE_ERROR_1002: // common error
            case GalaxyStoreResult.CODE_ERROR_1004: // a payment is already running
                resultCode = IapResult.GALAXY_PURCHASE_FAILED;
                break;
            default:
                resultCode = IapResult.UNDEFINED_ERROR;
                break;
        }
        return new IapResult(resultCode, IapResult.getResultMessages(resultCode), exception);
    }
}
