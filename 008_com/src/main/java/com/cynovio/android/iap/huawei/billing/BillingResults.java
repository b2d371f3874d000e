/*
 * Builds BillingResult values from codes, HMS Status results and exceptions, and holds shared
 * constants for common outcomes. Every path ends in create, which puts in
 * BillingMessages.getMessageForCode when the given message is empty.
 */
package com.cynovio.android.iap.huawei.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;
import com.cynovio.android.util.TextUtil;

/**
 * A utility class for creating {@link BillingResult}.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
@SuppressWarnings("SameParameterValue")
public final class BillingResults {

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    @NonNull
    public static final BillingResult SUCCESS = create(ResponseCode.SUCCESS, BillingMessages.MSG_SUCCESS);

    @NonNull
    static final BillingResult CLIENT_NULL = create(ResponseCode.DEVELOPER_ERROR, BillingMessages.MSG_IAP_CLIENT_NULL);

    @NonNull
    static final BillingResult NO_RESULT = create(ResponseCode.ERROR, BillingMessages.MSG_NO_RESULT);

    @NonNull
    static final BillingResult NO_DATA = create(ResponseCode.ERROR, BillingMessages.MSG_NO_DATA);

    /**
     * When TextUtil.isEmpty accepts the message, the code's default text is used; for example,
     * code 60005 with an empty status message becomes "Network connection exception.".
     */
    @NonNull
    private static BillingResult create(int code, @Nullable String message, @Nullable Throwable cause) {
        String responseMessage = message;
        if (TextUtil.isEmpty(responseMessage)) {
            responseMessage = BillingMessages.getMessageForCode(code);
        }
        return new BillingResult(code, responseMessage, cause);
    }

    @NonNull
    static BillingResult create(int code, @Nullable String message) {
        return create(code, message, null);
    }

    /**
     * Status code and status message pass through unchanged; fromResult gives no cause, while
     * fromException attaches the exception.
     */
    @NonNull
    private static BillingResult fromStatus(@NonNull Status status, @Nullable Throwable cause) {
        return create(status.getStatusCode(), status.getStatusMessage(), cause);
    }

    @NonNull
    static BillingResult fromResult(@NonNull Result result) {
        return fromStatus(result.getStatus(), null);
    }

    /**
     * The exception type picks the code: IapApiException uses its Status, ResolvableApiException
     * uses its status code, and any other exception becomes ResponseCode.UNKNOWN. The exception is
     * kept as the cause in each case.
     */
    @NonNull
    static BillingResult fromException(@NonNull Exception exception) {
        if (exception instanceof IapApiException) {
            IapApiException iapException = (IapApiException) exception;
            return fromStatus(iapException.getStatus(), exception);
        }
        if (exception instanceof ResolvableApiException) {
            int code;
            String message;
            ResolvableApiException resolvableException = (ResolvableApiException) exception;
            code = resolvableException.getStatusCode();
            // For status 907135003 the exception's text is replaced by the AppGallery-not-found
            // message.
            if (code == 907135003) {
                message = BillingMessages.MSG_HUAWEI_APPGALLERY_NOT_FOUND;
            } else {
                message = resolvableException.getMessage();
            }
            return create(code, message, exception);
        }
        return unknownFrom(exception);
    }

    /**
     * Always code 6 with "Error."; the throwable only rides along as cause, so its type never
     * changes the code.
     */
    @NonNull
    static BillingResult fromThrowable(@Nullable Throwable cause) {
        return create(ResponseCode.ERROR, BillingMessages.MSG_ERROR, cause);
    }

    @NonNull
    static BillingResult unknownFrom(@NonNull Exception exception) {
        return create(ResponseCode.UNKNOWN, BillingMessages.MSG_UNKNOWN, exception);
    }
}
