package com.cynovio.android.iap.onestore.v16.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.cynovio.android.iap.util.IapHelper;
import com.skplanet.dodo.pdu.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Purchase launch: checks the user and the product, queries history for consumables, reserves the
 * purchase with the server and then opens the purchase screen.
 */
public final class LaunchPurchaseTask extends OneStoreIapTask<Void> {

    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @NonNull
    private final Map<String, String> extras;

    /**
     * Generate an instance.
     *
     * @param iapClient        the current client instance
     * @param userId           current user ID
     * @param activity         the current activity instance
     * @param productId        product id
     * @param developerPayload developer payload
     */
    LaunchPurchaseTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull Activity activity, @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        // Must stay after the activity assignment, because addTestPurchaseFlag reads the activity
        // field.
        this.extras = addTestPurchaseFlag(extras);
    }

    /**
     * Generate an instance.
     *
     * @param iapClient        the current client instance
     * @param userId           current user ID
     * @param iapAuditLogger   audit logger
     * @param activity         the current activity instance
     * @param productId        product id
     * @param developerPayload developer payload
     */
    @VisibleForTesting
    LaunchPurchaseTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger, @NonNull Activity activity, @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(iapClient, "LAUNCH_PURCHASE", userId, iapAuditLogger);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        // The same ordering rule applies as in the other constructor.
        this.extras = addTestPurchaseFlag(extras);
    }

    @NonNull
    private Map<String, String> addTestPurchaseFlag(@Nullable Map<String, String> extras) {
        // A map supplied by the caller is modified in place. Any existing isTestPurchase entry is
        // overwritten with the development-mode flag.
        if (extras == null) {
            extras = new HashMap<>();
        }

        extras.put("isTestPurchase", Boolean.toString(OneStoreIapHelper.isDevelopmentMode(activity)));
        return extras;
    }

    /**
     * Perform purchase flow launch task.
     *
     * @return Always null
     * @throws IapException if the task fails
     */
    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\nproductId: " + productId + "\ndeveloperPayload: " + developerPayload);

        // Checked first so that no product query runs without a registered user.
        checkUserId();

        IapProduct product = queryProduct(productId); // Query product information.
        checkProduct(product); // Validate the product.
        // A failing history query throws and stops the launch before any reservation is made.
        queryHistoryIfConsumable(product);

        Response.Product productDetails = queryProductDetails(product); // Query detailed product information.
        IapReservation reservation = reserveProduct(product, productDetails, IapHelper.getCountryCode(activity.getApplicationContext()), developerPayload, extras); // Reserve purchase.
        launchPurchaseFlow(activity, productDetails, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    @WorkerThread
    void queryHistoryIfConsumable(@NonNull IapProduct product) throws IapException {
        if (IapHelper.isConsumable(product)) {
            // true keeps entries with zero or missing validity in the history query.
            queryPurchaseHistory(Collections.singletonList(product.getProductId()), true);
        }
    }
}
