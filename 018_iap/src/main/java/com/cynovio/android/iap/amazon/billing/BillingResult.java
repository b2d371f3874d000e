package com.cynovio.android.iap.amazon.billing;

import androidx.annotation.NonNull;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * The status of a billing response: a result code ({@link ResponseCode}, 0 is success) and its
 * message, made from the request status that the Amazon Appstore answered with.
 */
public final class BillingResult {
    @ResponseCode
    private final int code;
    @NonNull
    private final String message;

    BillingResult(@ResponseCode int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    BillingResult(@NonNull UserDataResponse.RequestStatus status) {
        this(status == UserDataResponse.RequestStatus.SUCCESSFUL ? 0
                        : status == UserDataResponse.RequestStatus.FAILED ? 1 : 2,
                status == UserDataResponse.RequestStatus.SUCCESSFUL ? BillingMessages.SUCCESS
                        : status == UserDataResponse.RequestStatus.FAILED ? BillingMessages.USER_DATA_FAILED
                        : BillingMessages.USER_DATA_NOT_SUPPORTED);
    }

    BillingResult(@NonNull ProductDataResponse.RequestStatus status) {
        this(status == ProductDataResponse.RequestStatus.SUCCESSFUL ? 0
                        : status == ProductDataResponse.RequestStatus.FAILED ? 3 : 4,
                status == ProductDataResponse.RequestStatus.SUCCESSFUL ? BillingMessages.SUCCESS
                        : status == ProductDataResponse.RequestStatus.FAILED ? BillingMessages.PRODUCT_DATA_FAILED
                        : BillingMessages.PRODUCT_DATA_NOT_SUPPORTED);
    }

    BillingResult(@NonNull PurchaseResponse.RequestStatus status) {
        this(purchaseCode(status), purchaseMessage(status));
    }

    BillingResult(@NonNull PurchaseUpdatesResponse.RequestStatus status) {
        this(status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL ? 0 : 6,
                status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL ? BillingMessages.SUCCESS
                        : status == PurchaseUpdatesResponse.RequestStatus.FAILED ? BillingMessages.NO_RESULT
                        : BillingMessages.PURCHASE_NOT_SUPPORTED);
    }

    private static int purchaseCode(@NonNull PurchaseResponse.RequestStatus status) {
        switch (status) {
            case SUCCESSFUL:
                return 0;
            case FAILED:
                return 7;
            case INVALID_SKU:
                return 9;
            default:
                return 6;
        }
    }

    @NonNull
    private static String purchaseMessage(@NonNull PurchaseResponse.RequestStatus status) {
        switch (status) {
            case SUCCESSFUL:
                return BillingMessages.SUCCESS;
            case FAILED:
                return BillingMessages.PURCHASE_CANCELED;
            case INVALID_SKU:
                return BillingMessages.INVALID_PRODUCT_ID;
            case ALREADY_PURCHASED:
                return BillingMessages.ALREADY_PURCHASED;
            default:
                return BillingMessages.PURCHASE_NOT_SUPPORTED;
        }
    }

    @ResponseCode
    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "BillingResult{code=" + code + ", message=" + message + "}";
    }
}
