/*
 * Supplies ready-made IapResult values: shared constants for fixed outcomes, and factory methods
 * that build a result from a product ID, a message, a Throwable or a Mobill result. Each path ends
 * in one of the two private newIapResult helpers, which only call the IapResult constructors.
 * Because an IapResult cannot change after construction, the same constant instance can be
 * returned to any number of callers.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;

public class IapResults {

    public static final IapResult FEATURE_NOT_SUPPORTED =
            newIapResult(IapResult.FEATURE_NOT_SUPPORTED, IapResultMessages.FEATURE_NOT_SUPPORTED);

    public static final IapResult SERVICE_DISCONNECTED =
            newIapResult(IapResult.SERVICE_DISCONNECTED, IapResultMessages.SERVICE_DISCONNECTED);

    public static final IapResult SERVICE_UNAVAILABLE =
            newIapResult(IapResult.SERVICE_UNAVAILABLE, IapResultMessages.SERVICE_UNAVAILABLE);

    public static final IapResult PRODUCT_ALREADY_OWNED =
            newIapResult(IapResult.PRODUCT_ALREADY_OWNED, IapResultMessages.PRODUCT_ALREADY_OWNED);

    public static final IapResult SUCCESS =
            newIapResult(IapResult.OK, IapResultMessages.SUCCESS);

    public static final IapResult USER_ID_NOT_REGISTERED =
            newIapResult(IapResult.USER_ID_NOT_REGISTERED, IapResultMessages.USER_ID_NOT_REGISTERED);

    public static final IapResult PURCHASE_PENDING =
            newIapResult(IapResult.PURCHASE_PENDING, IapResultMessages.PURCHASE_PENDING);

    /**
     * Carries code DEVELOPER_ERROR (5) with the in-progress text, so isFailure is true and callers
     * that switch on the code see a developer error rather than a pending purchase.
     */
    public static final IapResult PURCHASE_IN_PROGRESS =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.PURCHASE_IN_PROGRESS);

    /**
     * Uses the generic ERROR code (6) with its own text.
     */
    public static final IapResult PURCHASE_CANNOT_BE_PROCESSED =
            newIapResult(IapResult.ERROR, IapResultMessages.PURCHASE_CANNOT_BE_PROCESSED);

    /* Null Args */
    public static final IapResult NULL_PACKAGE_NAME = newIapResult(IapResult.DEVELOPER_ERROR,
            IapResultMessages.NULL_PACKAGE_NAME);

    /**
     * Like the other missing-argument results, this uses DEVELOPER_ERROR, so only the message
     * tells which argument was missing.
     */
    public static final IapResult NULL_STORE_CODE =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_STORE_CODE);

    public static final IapResult NULL_USER_ID =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_USER_ID);

    public static final IapResult NULL_PRODUCT_ID =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_ID);

    public static final IapResult NULL_PRODUCT_TYPE =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_TYPE);

    public static final IapResult NULL_PRODUCT_TITLE = newIapResult(IapResult.DEVELOPER_ERROR,
            IapResultMessages.NULL_PRODUCT_TITLE);

    public static final IapResult NULL_PRODUCT_SEQUENCE =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_SEQUENCE);

    public static final IapResult NULL_PRICE_CURRENCY_CODE =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRICE_CURRENCY_CODE);

    public static final IapResult NULL_PAYMENT_SEQUENCE =
            newIapResult(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PAYMENT_SEQUENCE);

    public static final IapResult NULL_ORDER_ID = newIapResult(IapResult.DEVELOPER_ERROR,
            IapResultMessages.NULL_ORDER_ID);

    public static final IapResult NULL_ACCESS_TOKEN = newIapResult(IapResult.DEVELOPER_ERROR,
            IapResultMessages.NULL_ACCESS_TOKEN);

    public static final IapResult NULL_PURCHASE_STATUS = newIapResult(IapResult.DEVELOPER_ERROR,
            IapResultMessages.NULL_PURCHASE_STATUS);

    public static final IapResult NULL_UPDATE_PURCHASES = newIapResult(IapResult.DEVELOPER_ERROR,
            IapResultMessages.NULL_UPDATE_PURCHASES);

    /**
     * Quotes the ID in the message: for gem_100 the text is gem_100 inside double quotes followed
     * by "is the unregistered product ID.", with code PRODUCT_UNAVAILABLE.
     */
    public static IapResult newProductNotRegistered(@NonNull String productId) {
        String message = "\"" + productId + "\" is the unregistered product ID.";
        return newIapResult(IapResult.PRODUCT_UNAVAILABLE, message);
    }

    /**
     * Also reports PRODUCT_UNAVAILABLE, as newProductNotActivated does; the three product results
     * differ only in their message.
     */
    public static IapResult newProductTypeNotSupported(@NonNull String productType) {
        String message = String.format("Product type(\"%s\") is not supported.",
                productType);
        return newIapResult(IapResult.PRODUCT_UNAVAILABLE, message);
    }

    public static IapResult newProductNotActivated(@NonNull String productId) {
        String message = String.format(
                "Product(\"%s\") is deactivated.", productId);
        return newIapResult(IapResult.PRODUCT_UNAVAILABLE, message);
    }

    public static IapResult newProductAlreadyOwned(@NonNull String message) {
        return newIapResult(IapResult.PRODUCT_ALREADY_OWNED, message);
    }

    /**
     * Takes its message from the cause, so the text is whatever the exception reported; the cause
     * is kept for getCause and for JSON output.
     */
    public static IapResult newJsonParsingError(@NonNull Throwable cause) {
        return newIapResult(IapResult.DEVELOPER_ERROR, cause.getMessage(), cause);
    }

    /**
     * This and newNoSuchAlgorithmException both give code ERROR with the cause's message.
     */
    public static IapResult newInterruptedException(@NonNull Throwable cause) {
        return newIapResult(IapResult.ERROR, cause.getMessage(), cause);
    }

    public static IapResult newNoSuchAlgorithmException(@NonNull Throwable cause) {
        return newIapResult(IapResult.ERROR, cause.getMessage(), cause);
    }

    public static IapResult newDeveloperError(@NonNull String message, @Nullable Throwable cause) {
        return newIapResult(IapResult.DEVELOPER_ERROR, message, cause);
    }

    public static IapResult newError(@NonNull String message) {
        return newIapResult(IapResult.ERROR, message);
    }

    /**
     * Wraps the result in a MobillException so both overloads share one conversion and the
     * returned result has a Throwable cause.
     */
    public static IapResult newResult(@NonNull MobillResult mobillResult) {
        return newResult(new MobillException(mobillResult));
    }

    /**
     * The converted code selects the message through IapResult.getResultMessages, so a converted
     * code without a case there gets the unknown-error text; the exception is attached as the
     * cause.
     */
    public static IapResult newResult(@NonNull MobillException exception) {
        // Maps the Mobill result code to an IapResult code.
        int resultCode = dorvobex.ErrorCodeConverter.convert(exception.getResult().getCode());
        return newIapResult(resultCode, IapResult.getResultMessages(resultCode), exception);
    }

    private static IapResult newIapResult(int code, @NonNull String message) {
        return new IapResult(code, message);
    }

    private static IapResult newIapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        return new IapResult(code, message, cause);
    }
}
