/*
 * Runs on a worker thread and fetches activated purchases through the base task's query once the
 * base task's setup check has passed. Only the all-stores mode is served. The single-store mode
 * fails with a feature-not-supported exception. A non-empty result is also recorded in the audit
 * log along with the purchase list.
 */
package com.cynovio.android.iap.onestore.external.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.external.audit.AuditLogger;
import com.cynovio.android.iap.onestore.external.audit.AuditParams;

import java.util.List;

/**
 * A task that queries activated purchases.
 */
public class QueryActivatedPurchasesTask extends OneStoreIapTask<List<IapPurchase>> {
    private static final String TAG = "QueryActivatedPurchasesTask";

    /**
     * Set at construction from the factory's isQueryAllStores argument; false makes every call
     * fail.
     */
    private final boolean queryAllStores;

    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, boolean isQueryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        queryAllStores = isQueryAllStores;
    }

    /**
     * Same as the other constructor, but passes the supplied audit logger to the base task.
     */
    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, boolean isQueryAllStores, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId, iapAuditLogger);
        queryAllStores = isQueryAllStores;
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task.");

        // Called first, so any exception it throws ends the task before a query runs.
        checkSetup();

        if (queryAllStores) {
            List<IapPurchase> purchases = queryActivatedPurchases(true);
            IapLog.d(TAG, "Activated purchases query was successful: " + purchases);

            // An empty list is returned with no audit entry; only non-empty results are audited.
            if (!purchases.isEmpty()) {
                AuditParams auditParams = AuditParams.builder()
                        .purchases(purchases)
                        .build();

                logDebug("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was"
                        + " successful(" + purchases.size() + " purchases).", auditParams);
            }

            return purchases;
        } else {
            throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
        }
    }
}
