/*
 * Starts a purchase of one product. It checks that the user is registered, looks up and checks the
 * product, and handles an existing purchase of it. It then queries the SKU details, creates a
 * reservation from the country code, developer payload and extras, and opens the purchase screen
 * from the given activity with that reservation. call runs on a worker thread and returns null as
 * its Void result. Any IapException thrown by a step propagates to the caller. The step helpers
 * are inherited from ReprocessPurchaseTask and its ancestors.
 */
package com.cynovio.android.iap.google.tasks;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

class LaunchPurchaseFlowTask extends ReprocessPurchaseTask<Void> {

    private static final String TAG = "LaunchPurchaseFlowTask";

    private final @NonNull Activity activity;
    private final @NonNull String productId;
    private final @Nullable String developerPayload;
    /**
     * Optional key-value pairs handed unchanged to reservePurchase.
     */
    private final @Nullable Map<String, String> extras;

    LaunchPurchaseFlowTask(@NonNull GoogleIapClient iapClient,
                           @NonNull Activity activity,
                           @Nullable IapAccount account,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        // LAUNCH_PURCHASE is the action name handed to the base task.
        super(iapClient, "LAUNCH_PURCHASE", account);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Lets tests supply their own AuditLogger; otherwise it is the same as the other constructor.
     */
    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull GoogleIapClient iapClient,
                           @NonNull AuditLogger auditLogger,
                           @NonNull Activity activity,
                           @Nullable IapAccount account,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", account, auditLogger);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @WorkerThread
    @Override
    public @NonNull Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\n" +
                "productId: " + productId + "\n" +
                "developerPayload: " + developerPayload);

        // The steps run in order. Any step that throws stops the task before reservePurchase
        // runs, so a failed check never creates a reservation.
        checkUserRegistered();

        // Query product details.
        IapProduct product = queryProductById(productId);

        // Ensure that the product is usable.
        checkProduct(product);

        // Ensure that the products are not owned.
        verifyOwnership(product);

        // Query sku details.
        SkuDetails skuDetails = querySkuDetails(product);

        // Reserve purchase.
        Context applicationContext = activity.getApplicationContext();
        // The country code is looked up just before the reservation and is sent with it.
        String countryCode = IapHelper.getCountryCode(applicationContext);
        IapReservation reservation = reservePurchase(product, skuDetails, countryCode,
                developerPayload, extras);

        // Launch the purchase flow using the reservation.
        launchPurchaseFlow(activity, skuDetails, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    /**
     * For a consumable, an existing INAPP purchase of the same product is reprocessed, and any
     * failure is swallowed so the new purchase still goes ahead. For the two auto-renewable types,
     * the SUBS purchase is reprocessed and a failure aborts the launch. Products of any other type
     * skip this step.
     */
    @VisibleForTesting
    @WorkerThread
    void verifyOwnership(@NonNull IapProduct product) throws IapException {
        if (IapHelper.isConsumable(product)) {
            try {
                // INAPP is the billing library's SKU type for one-time products.
                reprocessPurchase(BillingClient.SkuType.INAPP, product.getProductId());
            } catch (IapException ignored) {
                // A failure here does not stop the purchase of a consumable.
            }
        } else if (IapHelper.isAutoRenewable(product) ||
                IapHelper.isConsumableAutoRenewable(product)) {
            // Unlike the consumable branch, an IapException here is not caught, so call stops
            // before any reservation is made.
            reprocessPurchase(BillingClient.SkuType.SUBS, product.getProductId());
        }
    }
}
