/*
 * Runs the steps that open a MyCard purchase for one product. It confirms a user id is registered
 * and looks the product up through the client. It rejects the product unless it is activated and
 * of a supported type. It then reserves the purchase with the caller's payload, extras, the device
 * country code and the test-mode flag, and hands the reservation to the client to launch the flow.
 * Each step is a base-class helper that writes an audit entry and rethrows on failure, so the
 * first failing step ends call() with its IapException and no later step runs.
 */
package com.cynovio.android.iap.mycard.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.IapReservation;
import com.cynovio.android.iap.mycard.audit.AuditLogger;
import mycard.helper.MyCardIapHelper;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * Purchase flow launching task.
 *
 */
public final class LaunchPurchaseFlowTask extends MyCardIapTask<Void> {

    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    /**
     * Read once in each constructor from the application context, so the reservation and the
     * launch always get the same test-mode value.
     */
    private final boolean isTestMode;

    /**
     * Takes the audit logger from the caller; the other constructor lets the base class build one
     * from the client.
     */
    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull MyCardIapClient iapClient, @Nullable String userId,
                           @NonNull Activity activity, @NonNull AuditLogger iapAuditLogger,
                           @NonNull String productId, @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId, iapAuditLogger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
        this.isTestMode = MyCardIapHelper.isTestMode(activity.getApplicationContext());
    }

    LaunchPurchaseFlowTask(@NonNull MyCardIapClient iapClient, @Nullable String userId,
                           @NonNull Activity activity, @NonNull String productId,
                           @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
        this.isTestMode = MyCardIapHelper.isTestMode(activity.getApplicationContext());
    }

    @Override
    public @NonNull
    Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task."
                + "\nproductId: " + productId + "\ndeveloperPayload: " + developerPayload);

        // Runs first so a missing user id fails before any product query; reservePurchase checks
        // the id again before reserving.
        checkUserId();

        // query product.
        IapProduct product = queryProduct(productId);

        // check the product.
        checkProduct(product);

        // reserve the purchase.
        IapReservation reservation = reservePurchase(getProductDetails(product),
                IapHelper.getCountryCode(activity.getApplicationContext()),
                developerPayload,
                extras,
                isTestMode);

        // launch purchase flow.
        launchPurchaseFlow(activity, reservation, isTestMode);

        IapLog.i(TAG, "Purchase flow launching was successful.");

        // Void has no instance, so success is signalled by returning without an exception.
        return null;
    }
}
