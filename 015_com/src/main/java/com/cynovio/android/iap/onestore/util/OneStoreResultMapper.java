/*
 * Translates OneStore result codes into the library's IapResult codes and messages. toIapResult
 * wraps a plain result in a OneStoreException, so both paths share one switch. The exception is
 * attached to the resulting IapResult, which keeps the OneStore detail after the mapping.
 */
package com.cynovio.android.iap.onestore.util;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;

/**
 * 원스토어에서 발생한 예외를 인앱 결제 예외로 변환합니다.
 */
public class OneStoreResultMapper {
    /**
     * 원스토어에서 발생한 예외를 인앱 결제 예외로 변환합니다.
     *
     * @param e 원스토어 예외
     * @return 인앱 결제 예외
     */
    public static IapException toIapException(@NonNull OneStoreException e) {
        // For example, an exception carrying RESULT_USER_CANCELED becomes an IapException whose
        // result code is IapResult.USER_CANCELED.
        return new IapException(toIapResultFromException(e));
    }

    /**
     * 원스토어 결과를 인앱 결제 결과로 변환합니다.
     *
     * @param result 원스토어 결과
     * @return 인앱 결제 결과
     */
    public static IapResult toIapResult(@NonNull OneStoreResult result) {
        return toIapResultFromException(new OneStoreException(result));
    }

    /**
     * Several OneStore codes map to the same IapResult code, so the mapping cannot be reversed
     * from the code alone.
     */
    public static IapResult toIapResultFromException(@NonNull OneStoreException e) {
        int resultCode;
        switch (e.getResult()) {
            case RESULT_OK:
                resultCode = IapResult.OK;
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
            case RESULT_NEED_LOGIN:
                resultCode = IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN;
                break;
            case RESULT_NEED_UPDATE:
                resultCode = IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED;
                break;
            case RESULT_SECURITY_ERROR:
                resultCode = IapResult.ONESTORE_SECURITY_ERROR;
                break;
            case RESULT_SERVICE_DISCONNECTED:
                resultCode = IapResult.SERVICE_DISCONNECTED;
                break;
            // The parsing, signature and argument errors all become DEVELOPER_ERROR, the same as
            // RESULT_DEVELOPER_ERROR; only the attached exception tells them apart.
            case IAP_ERROR_DATA_PARSING:
            case IAP_ERROR_SIGNATURE_VERIFICATION:
            case IAP_ERROR_ILLEGAL_ARGUMENT:
                resultCode = IapResult.DEVELOPER_ERROR;
                break;
            case RESULT_FAIL:
                resultCode = IapResult.ONESTORE_PURCHASE_FAILED;
                break;
            // Any result not listed above becomes UNDEFINED_ERROR rather than throwing.
            default:
                resultCode = IapResult.UNDEFINED_ERROR;
                break;
        }

        // The message is looked up from the mapped IapResult code, not from the OneStore result.
        String message = IapResult.getResultMessages(resultCode);
        return new IapResult(resultCode, message, e);
    }
}
