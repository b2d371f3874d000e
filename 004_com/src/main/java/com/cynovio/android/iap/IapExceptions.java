package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillException;

/**
 * Factories of {@link IapException}, each wrapping the matching {@link IapResults} result. The
 * constants are shared instances made when this class loads.
 */
public final class IapExceptions {

    public static final IapException SERVICE_UNAVAILABLE = new IapException(IapResults.SERVICE_UNAVAILABLE);
    public static final IapException USER_ID_NOT_REGISTERED = new IapException(IapResults.USER_ID_NOT_REGISTERED);
    public static final IapException PURCHASE_PENDING = new IapException(IapResults.PURCHASE_PENDING);
    public static final IapException PURCHASE_IN_PROGRESS = new IapException(IapResults.PURCHASE_IN_PROGRESS);

    public static final IapException NULL_PACKAGE_NAME = new IapException(IapResults.NULL_PACKAGE_NAME);
    public static final IapException NULL_STORE_CODE = new IapException(IapResults.NULL_STORE_CODE);
    public static final IapException NULL_USER_ID = new IapException(IapResults.NULL_USER_ID);
    public static final IapException NULL_PRODUCT_ID = new IapException(IapResults.NULL_PRODUCT_ID);
    public static final IapException NULL_PRODUCT_TYPE = new IapException(IapResults.NULL_PRODUCT_TYPE);
    public static final IapException NULL_PRODUCT_TITLE = new IapException(IapResults.NULL_PRODUCT_TITLE);
    public static final IapException NULL_PRODUCT_SEQUENCE = new IapException(IapResults.NULL_PRODUCT_SEQUENCE);
    public static final IapException NULL_PRICE_CURRENCY_CODE = new IapException(IapResults.NULL_PRICE_CURRENCY_CODE);
    public static final IapException NULL_PAYMENT_SEQUENCE = new IapException(IapResults.NULL_PAYMENT_SEQUENCE);
    public static final IapException NULL_ACCESS_TOKEN = new IapException(IapResults.NULL_ACCESS_TOKEN);
    public static final IapException NULL_PURCHASE_STATUS = new IapException(IapResults.NULL_PURCHASE_STATUS);
    public static final IapException NULL_UPDATE_PURCHASES = new IapException(IapResults.NULL_UPDATE_PURCHASES);

    private IapExceptions() {
    }

    @NonNull
    public static IapException newException(@NonNull IapResult result) {
        return new IapException(result);
    }

    /**
     * The mobill code is mapped to an IapResult code, and the MobillException is kept as the cause.
     */
    @NonNull
    public static IapException newException(@NonNull MobillException exception) {
        return new IapException(IapResults.newResult(exception));
    }

    @NonNull
    public static IapException newError(@NonNull String message) {
        return new IapException(IapResults.newError(message));
    }

    @NonNull
    public static IapException newDeveloperError(@NonNull String message) {
        return new IapException(IapResults.newDeveloperError(message, null));
    }

    @NonNull
    public static IapException newInterruptedException(@NonNull Throwable cause) {
        return new IapException(IapResults.newInterruptedException(cause));
    }

    @NonNull
    public static IapException newNoSuchAlgorithmException(@NonNull Throwable cause) {
        return new IapException(IapResults.newNoSuchAlgorithmException(cause));
    }

    @NonNull
    public static IapException newJsonParsingError(@NonNull Throwable cause) {
        return new IapException(IapResults.newJsonParsingError(cause));
    }

    @NonNull
    public static IapException newProductNotRegistered(@NonNull String productId) {
        return new IapException(IapResults.newProductNotRegistered(productId));
    }

    @NonNull
    public static IapException newProductNotActivated(@NonNull String productId) {
        return new IapException(IapResults.newProductNotActivated(productId));
    }

    @NonNull
    public static IapException newProductTypeNotSupported(@NonNull String productType) {
        return new IapException(IapResults.newProductTypeNotSupported(productType));
    }
}
