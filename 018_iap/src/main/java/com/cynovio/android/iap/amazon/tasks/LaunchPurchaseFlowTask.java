package com.cynovio.android.iap.amazon.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * Task build the params of the new transaction before launching the purchase flow.
 */
public final class LaunchPurchaseFlowTask extends ReprocessPurchaseTask<Void> {
    private static final String logTag = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    /**
     * Consume previous purchased consumable product(if any) first, reserve the new transaction and
     * initiate the purchase flow.
     *
     * @param iapClient        The Amazon IAP Client.
     * @param userId           UserId to identify the user in your application.
     * @param activity         An activity to be responsible for displaying purchase dialog.
     * @param productId        ID of the product to purchase.
     * @param developerPayload Developer defined string to provide identifying information for product purchase.
     * @param extras           Any additional arguments that you want to pass as product purchase parameters.
     */
    LaunchPurchaseFlowTask(@NonNull AmazonIapClient iapClient,
                           @Nullable String userId,
                           @NonNull Activity activity,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Same as the main constructor, but with an injected audit logger for tests.
     */
    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull AmazonIapClient iapClient,
                           @Nullable String userId,
                           @NonNull IapAuditLogger iapAuditLogger,
                           @NonNull Activity activity,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId, iapAuditLogger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * The order matters. The user ID and a purchase already in progress are checked before any
     * query. An earlier purchase of the same consumable is reprocessed before the new reservation
     * is made. The reservation is recorded before the purchase flow is launched. Any IapException
     * along the way ends the task before the flow is launched.
     */
    @WorkerThread
    @Override
    @Nullable
    public Void call() throws IapException {
        IapLog.d(logTag, "Execute the purchase flow launching task.\nproductId: " + productId +
                "\ndeveloperPayload: " + developerPayload);
        checkUserId();
        checkPurchaseInProgress();
        final IapProduct product = queryProduct(productId);
        checkProduct(product);
        consumeConsumableProduct(product);
        final Product amazonProduct = queryProductDetails(product);
        // The country code is taken from the application context, not from the activity itself.
        final IapReservation reservation = reservePurchase(product,
                amazonProduct,
                IapHelper.getCountryCode(activity.getApplicationContext()),
                developerPayload,
                extras);
        addReservation(reservation);
        launchPurchaseFlow(amazonProduct, reservation);
        IapLog.i(logTag, "Purchase flow launching was successful.");
        return null;
    }

    @WorkerThread
    void consumeConsumableProduct(@NonNull IapProduct product) {
        // Only consumable products get this step. A failure is ignored, so a leftover purchase
        // that can't be reprocessed does not block the new one. The returned purchase is discarded
        // as well.
        if (IapHelper.isConsumable(product)) {
            try {
                reprocessPurchase(product.getProductId());
            } catch (IapException e) {
                // Ignore
            }
        }
    }
}
