/*
 * Task that starts a purchase for one product. call checks the user ID, looks up and validates the
 * product, and settles any earlier purchase of it. It then fetches the store's product detail,
 * reserves the purchase with the device's country code, developer payload and extras, and launches
 * the flow on the activity. Each step can throw IapException and stop the sequence, so nothing is
 * reserved or launched after a failed check.
 */
package com.cynovio.android.iap.onestore.tasks;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.ProductDetail;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

final class LaunchPurchaseFlowTask extends ReprocessPurchaseTask<Void> {

    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;

    @NonNull
    private final String productId;

    @Nullable
    private final String developerPayload;

    @Nullable
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(@NonNull OneStoreClient client, @NonNull Activity activity, @NonNull String productId, @Nullable String userId,
                           @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(client, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull OneStoreClient client, @NonNull AuditLogger auditLogger, @NonNull Activity activity, @NonNull String productId,
                           @Nullable String userId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(client, "LAUNCH_PURCHASE", userId, auditLogger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Unpacks the product ID, developer payload and extras from the flow parameters into the main
     * constructor.
     */
    LaunchPurchaseFlowTask(@NonNull OneStoreClient client, @NonNull Activity activity, @NonNull IapPurchaseFlowParams flowParams, @Nullable String userId) {
        this(client, activity, flowParams.getProductId(), userId, flowParams.getDeveloperPayload(), flowParams.getExtras());
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\n"
                + "productId: " + productId + "\n"
                + "developerPayload: " + developerPayload);

        validateUserId();

        IapProduct product = queryProduct(productId);
        validateProduct(product);
        // Runs before the detail query and the reservation, so a leftover purchase of the same
        // product is handled before a new one starts.
        consumeIfNeeded(product);

        ProductDetail detail = queryProductDetail(product);

        // Uses the application context rather than the activity itself to look up the country code
        // that is passed to the reservation.
        final Context context = activity.getApplicationContext();
        final String countryCode = IapHelper.getCountryCode(context);
        IapReservation reservation = reservePurchase(product, detail, countryCode, developerPayload, extras);
        launchPurchaseFlow(activity, detail, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    /**
     * Consumable products reprocess earlier "inapp" purchases and ignore any failure, so launching
     * continues. Auto-renewable and consumable auto-renewable products reprocess "subscription"
     * purchases, and a failure stops the launch. Other product types skip this step.
     */
    @VisibleForTesting
    @WorkerThread
    void consumeIfNeeded(@NonNull IapProduct product) throws IapException {
        if (IapHelper.isConsumable(product)) {
            try {
                reprocessPurchase("inapp", product.getProductId());
            } catch (IapException ignored) {
            }
        } else if (IapHelper.isAutoRenewable(product) || IapHelper.isConsumableAutoRenewable(product)) {
            reprocessPurchase("subscription", product.getProductId());
        }
    }

}
