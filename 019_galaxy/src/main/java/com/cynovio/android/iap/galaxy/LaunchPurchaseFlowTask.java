/*
 * Runs the whole purchase sequence for one product on a worker thread. PreparePurchaseTask checks
 * the product and builds its details, ReservePurchaseTask obtains a reservation, and the
 * reservation's payment sequence is passed to serviceHelper.approvePayment. Each step signals
 * failure by throwing IapException; this class catches one only to log it and rethrow, so the
 * first failing step ends the flow. Progress and failures are logged under LAUNCH_PURCHASE
 * together with the user ID.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.TextUtil;

import java.util.Map;

class LaunchPurchaseFlowTask extends IapTask<Void> {
    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final GalaxyIapHelper serviceHelper;

    @NonNull
    private final String productId;

    @Nullable
    private final String userId;

    @Nullable
    private final String developerPayload;

    @Nullable
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String productId,
                           @Nullable String userId, @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        this.serviceHelper   = iapServiceHelper;
        this.productId       = productId;
        this.userId          = userId;
        this.developerPayload = developerPayload;
        this.extras          = extras;
    }

    /**
     * Approves payment for the reserved sequence; a failure is logged with the product details
     * attached and rethrown unchanged, so the caller still receives it.
     */
    private void purchase(@NonNull IapProductDetails productDetails,
                          @NonNull String paymentSeq, @NonNull String userId) throws IapException {
        try {
            serviceHelper.approvePayment(productDetails, paymentSeq, userId);

        } catch (IapException exception) {
            logFailure(exception, productDetails);

            throw exception;
        }
    }

    @WorkerThread
    @NonNull
    private IapProductDetails preparePurchase(@NonNull String productId, @Nullable String userId) throws IapException {
        return new PreparePurchaseTask(serviceHelper, productId, userId).call();
    }

    /**
     * The returned reservation supplies the payment sequence that call() passes to purchase().
     */
    @WorkerThread
    @NonNull
    private IapReservation reservePurchase(@NonNull IapProductDetails productDetails, @NonNull String userId,
                                           @Nullable String developerPayload,
                                           @Nullable Map<String, String> extras) throws IapException {
        return new ReservePurchaseTask(serviceHelper, productDetails, userId,
                developerPayload, extras).call();
    }

    private void logProgress(@NonNull String message) {
        IapLogger.log(serviceHelper, "LAUNCH_PURCHASE", message, userId);
    }

    /**
     * A null exception message is logged as an empty string.
     */
    private void logFailure(@NonNull IapException exception,
                            @Nullable IapProduct item) {
        String message = exception.getMessage() == null ? "" : exception.getMessage();

        IapLogger.log(serviceHelper, "LAUNCH_PURCHASE", message, userId,
                exception.getResult(), item);
    }

    @Override
    @NonNull
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task." +
                "\nproductId: " + productId +
                "\nuserId: " + userId + "\ndeveloperPayload: " + developerPayload);

        logProgress("Launch purchase flow(" + productId + ").");

        // Find product and retrieve product details information.
        IapProductDetails productDetails = preparePurchase(productId, userId);

        // Request purchase parameters and purchase item.
        if (!TextUtil.isEmpty(userId)) {
            // preparePurchase above already rejects an empty user ID with USER_ID_NOT_REGISTERED,
            // so reservation and payment are reached only with a non-empty ID.
            IapReservation reservation = reservePurchase(productDetails, userId, developerPayload, extras);
            purchase(productDetails, reservation.getPaymentSeq(), userId);

            IapLog.i(TAG, "Purchase flow launching was successful.");

        } else {
            String errorMessage = "User ID cannot be null or empty.";
            throw new IllegalArgumentException(errorMessage);
        }

        // A Void task: success is signalled only by returning without throwing.
        return null;
    }
}
