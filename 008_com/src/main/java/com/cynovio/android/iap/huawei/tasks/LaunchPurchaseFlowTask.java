/*
 * Launches a purchase of one product in a fixed order: check the user ID, look up the product,
 * check that it is activated and of a supported type, reprocess earlier purchases if it is
 * consumable, fetch its store details, reserve the purchase, then open the purchase screen. Any
 * IapException thrown by a step stops call() before the later steps run, so no reservation is made
 * for a product that fails its checks.
 */
package com.cynovio.android.iap.huawei.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * Task for launching purchase flow.
 */
class LaunchPurchaseFlowTask extends ReprocessPurchaseTask<Void> {
    private static final String logTag = "LaunchPurchaseFlowTask";

    @NonNull
    private final String productId;
    @Nullable
    private final Map<String, String> extras;
    @Nullable
    private final String developerPayload;
    @NonNull
    private final Activity activity;

    LaunchPurchaseFlowTask(@NonNull HuaweiIapClient iapClient, @NonNull Activity activity,
            @NonNull String productId, @Nullable String userId, @Nullable String developerPayload,
            @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger,
            @NonNull Activity activity, @NonNull String productId, @Nullable String userId,
            @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, iapAuditLogger, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Unpacks the product ID, developer payload and extras from the flow params into the main
     * constructor.
     */
    LaunchPurchaseFlowTask(@NonNull HuaweiIapClient iapClient, @NonNull Activity activity,
            @NonNull IapPurchaseFlowParams params, @Nullable String userId) {
        this(iapClient, activity, params.getProductId(), userId, params.getDeveloperPayload(), params.getExtras());
    }

    @Override
    @NonNull
    public Void call() throws IapException {
        IapLog.d(logTag, "Execute the purchase flow launching task."
                + "\nproductId: " + productId
                + "\ndeveloperPayload: " + developerPayload);

        // Fails on a missing user ID before any product query is made; reserve would otherwise
        // fail only after those queries.
        checkUserId();

        IapProduct product = queryProduct(productId);
        checkProduct(product);
        // Runs before the reservation, so earlier purchases of a consumable product are handled
        // before a new one starts.
        handleConsumableProduct(product);

        ProductInfo productDetails = queryProductDetailsOf(product);
        // The reservation's product type, product ID and payment sequence become the payment
        // transaction in launchPurchaseFlow.
        IapReservation reservation = reserve(product, productDetails, developerPayload, extras);
        launchPurchaseFlow(activity, productDetails, reservation);
        IapLog.i(logTag, "Purchase flow launching was successful.");
        // The task's result type is Void, so success is shown only by returning without an
        // exception.
        return null;
    }

    /**
     * Reprocess purchases of a consumable product; failures are ignored.
     *
     * @param product Product
     */
    @WorkerThread
    @VisibleForTesting
    void handleConsumableProduct(@NonNull IapProduct product) {
        if (IapHelper.isConsumable(product)) {
            try {
                // An IapException from reprocessing is swallowed, so it never blocks the new
                // purchase flow.
                reprocessPurchase(0, product.getProductId());
            } catch (IapException ignored) {
                // No operation.
            }
        }
    }
}
