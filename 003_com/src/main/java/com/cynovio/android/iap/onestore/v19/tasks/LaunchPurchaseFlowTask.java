/*
 * Starts a store purchase for one product id and returns null when the purchase screen has been
 * launched. call() first checks the user and then looks up the product. For a consumable it
 * processes any pending purchase of the same id. It then fetches the store detail and reserves the
 * purchase with the device country code, payload and extras. Last, it launches the purchase UI
 * from the held activity. Each step runs only after the one before it succeeds. Any IapException
 * ends the task, except those raised while reprocessing. Reprocessing relies on the purchase
 * helpers inherited through ReprocessPurchaseTask and PurchaseTask.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

import android.app.Activity;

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
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

final class LaunchPurchaseFlowTask extends ReprocessPurchaseTask<Void> {

    @NonNull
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
     * Production constructor. The overload that takes an IapAuditLogger lets tests supply the
     * audit logger.
     */
    LaunchPurchaseFlowTask(@NonNull OneStoreClient iapClient, @NonNull Activity activity,
                           @NonNull String productId, @Nullable String userId,
                           @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull OneStoreClient iapClient, @NonNull IapAuditLogger iapAuditLogger,
                           @NonNull Activity activity, @NonNull String productId, @Nullable String userId,
                           @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId, iapAuditLogger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Convenience overload that reads productId, developerPayload and extras from params and
     * delegates to the production constructor.
     */
    LaunchPurchaseFlowTask(@NonNull OneStoreClient iapClient, @NonNull Activity activity,
                           @NonNull IapPurchaseFlowParams params, @Nullable String userId) {
        this(iapClient, activity, params.getProductId(), userId, params.getDeveloperPayload(),
                params.getExtras());
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task." +
                "\nproductId: " + productId +
                "\ndeveloperPayload: " + developerPayload);

        // Runs before any store query, so a failed user check stops the task before anything is
        // looked up or reserved.
        checkUserId();

        IapProduct product = queryProduct(productId);
        // Guards the rest of call() against a product that fails checkProduct. Nothing is
        // reprocessed or reserved for such a product.
        checkProduct(product);

        // Finishing an earlier unfinished purchase of the same consumable comes before the new
        // reservation. Through processPurchase, that means acknowledging, verifying and consuming
        // it.
        reprocessConsumablePurchase(product);

        ProductDetail productDetail = queryProductDetail(product);

        // The country code comes from the application context rather than the activity itself.
        IapReservation reservation = reservePurchase(product, productDetail, IapHelper.getCountryCode(activity.getApplicationContext()), developerPayload, extras);

        launchPurchaseFlow(activity, productDetail, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    @VisibleForTesting
    @WorkerThread
    void reprocessConsumablePurchase(@NonNull IapProduct product) {
        // Only consumables are reprocessed. Other product types go straight to the detail query.
        if (!IapHelper.isConsumable(product)) {
            return;
        }
        try {
            // Uses the "inapp" purchase type. The processed purchase, or null when none matches,
            // is discarded, because only the side effects on the store matter here.
            reprocess("inapp", product.getProductId());
        } catch (IapException ignore) {
            // Reprocessing failures do not stop the purchase flow.
        }
    }

}
