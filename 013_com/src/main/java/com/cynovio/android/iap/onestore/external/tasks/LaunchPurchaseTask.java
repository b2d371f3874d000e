/*
 * Starts a purchase by running the base task's steps in a fixed order inside `call()`. It confirms
 * a user id, looks up the product and checks that it is activated and of a supported type. It then
 * derives product details, reserves the purchase with the device country code, and launches the
 * payment flow for that reservation. Each helper logs an audit failure and throws `IapException`
 * when it fails, so the later steps do not run. Success means the flow was launched, not that
 * payment finished.
 */
package com.cynovio.android.iap.onestore.external.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.external.audit.AuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * Represents an asynchronous computation to launch a purchase flow.
 */
public class LaunchPurchaseTask extends OneStoreIapTask<Void> {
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
     * Production constructor; the base class creates the audit logger from the client.
     */
    LaunchPurchaseTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull Activity activity,
                       @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        // The extras map is kept by reference. `reservePurchase` may put a "simOperator" entry
        // into it, so the caller's map can be changed.
        this.extras = extras;
    }

    /**
     * Lets tests supply their own audit logger instead of one created from the client.
     */
    @VisibleForTesting
    LaunchPurchaseTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull AuditLogger iapAuditLogger,
                       @NonNull Activity activity, @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId, iapAuditLogger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }


    @Override
    public @NonNull
    Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task." +
                "\nproductId: " + productId +
                "\ndeveloperPayload: " + developerPayload);

        // Ensures the user id.
        ensureUserId();

        // Checks the product status.
        IapProduct iapProduct = queryProduct(productId);
        // Checking before reserving means an inactive product or unsupported type fails without
        // creating a reservation.
        checkProduct(iapProduct);

        // Reserve the purchase to launch.
        IapReservation reservation = reservePurchase(
                queryProductDetails(iapProduct),
                IapHelper.getCountryCode(activity.getApplicationContext()),
                developerPayload, extras);

        // Launch the payment flow.
        launchPurchaseFlow(activity, reservation);

        // Reached only after `launchPurchaseFlow` returns. The payment outcome is not known here.
        IapLog.i(TAG, "Purchase flow launching was successful.");
        // A `Void` task has no value to return, so null is returned.
        return null;
    }
}
