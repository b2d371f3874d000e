/*
 * Reserves a purchase for one product and user through GalaxyIapHelper and returns the
 * IapReservation the helper creates. call() first logs a RESERVE_PURCHASE progress event naming
 * the product ID. It then passes the product's type, ID, price and currency code, together with
 * the user ID, the optional developer payload and the extras, to helper.reservePurchase. A failure
 * is reported with the product attached and rethrown unchanged.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapTask;

import java.util.Map;

class ReservePurchaseTask extends IapTask<IapReservation> {

    private static final String TAG = "ReservePurchaseTask";

    @NonNull
    private final GalaxyIapHelper helper;
    @NonNull
    private final IapProductDetails productDetails;
    @NonNull
    private final String userId;
    /**
     * May be null; passed through to the helper as given.
     */
    @Nullable
    private final String developerPayload;
    /**
     * May be null; passed through to the helper without copying or inspection.
     */
    @Nullable
    private final Map<String, String> extras;

    ReservePurchaseTask(
            @NonNull GalaxyIapHelper helper,
            @NonNull IapProductDetails productDetails,
            @NonNull String userId,
            @Nullable String developerPayload,
            @Nullable Map<String, String> extras) {
        this.helper = helper;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @NonNull
    private IapReservation reserve(
            @NonNull IapProductDetails product,
            @NonNull String userId,
            @Nullable String developerPayload,
            @Nullable Map<String, String> extras)
            throws IapException {
        try {
            // Price and currency code come from the product details captured at construction, not
            // from a fresh query.
            return helper.reservePurchase(product.getProductType(),
                    product.getProductId(),
                    product.getPrice(),
                    product.getPriceCurrencyCode(),
                    userId,
                    developerPayload,
                    extras);
        } catch (IapException exception) {
            // Attaches the product details, as an IapProduct, so the failure event names what was
            // being reserved.
            this.reportFailure(exception, product);
            throw exception;
        }
    }

    private void reportProgress(@NonNull String message) {
        IapLogger.log(helper,
                "RESERVE_PURCHASE",
                message,
                userId);
    }

    private void reportFailure(
            @NonNull IapException exception,
            @Nullable IapProduct product) {
        // A null exception message is logged as an empty string.
        IapLogger.log(helper,
                "RESERVE_PURCHASE",
                (exception.getMessage() == null) ? "" : exception.getMessage(),
                userId,
                exception.getResult(),
                product);
    }

    @NonNull
    @Override
    public IapReservation call() throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task."
                + "\nproductDetails: " + productDetails
                + "\nuserId: " + userId);

        // This is logged before the reservation, so the attempt appears in the log even if
        // reserving fails.
        this.reportProgress("Reserve purchase flow("
                + productDetails.getProductId()
                + ").");

        return reserve(productDetails, userId, developerPayload, extras);
    }
}
