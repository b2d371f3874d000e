package com.cynovio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Perform login processing task.
 *
 * <ul>
 * <li>Query product information.</li>
 * <li>Check purchase history.</li>
 * <li>Check and process not processed purchases.</li>
 * </ul>
 */
class LoginTask extends ReprocessPurchasesTask<Void> {

    private static final String TAG = "LoginTask";

    /**
     * Generate an instance.
     *
     * @param iapClient the current client instance
     * @param userId    current user ID
     */
    LoginTask(@NonNull OneStoreClient iapClient, @Nullable String userId) {
        super(iapClient, "LOGIN", userId);
    }

    /**
     * Generate an instance.
     *
     * @param iapClient      the current client instance
     * @param userId         current user ID
     * @param iapAuditLogger audit logger
     */
    LoginTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "LOGIN", userId, iapAuditLogger);
    }

    /**
     * Perform the login process.
     *
     * <ul>
     * <li>Query product information.</li>
     * <li>Check purchase history.</li>
     * <li>Check and process not processed purchases.</li>
     * </ul>
     *
     * @return Always {@code null}
     * @throws IapException if the login fails
     */
    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        // Query product information.
        List<IapProduct> products = queryProducts();

        // Check purchase history.
        List<String> productIds = new ArrayList<>();
        // Only activated products are checked. If none are activated, queryPurchaseHistory returns
        // at once without an audit entry.
        for (IapProduct product : products) {
            if (product.isActivated()) {
                productIds.add(product.getProductId());
            }
        }

        // false drops entries whose validity is zero or missing. If this query throws,
        // reprocessing below never runs.
        queryPurchaseHistory(productIds, false);

        // Check and process not processed purchases.
        reprocessPurchases();

        return null;
    }
}
