/*
 * Fetches the user's activated purchases, but only when the task was created to query all stores;
 * otherwise call() throws a FEATURE_NOT_SUPPORTED exception after the user id check. The query
 * itself goes through the base-class helper, which audits and rethrows client failures. A
 * non-empty result is also written to the audit log with its purchases and count.
 */
package com.cynovio.android.iap.mycard.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.audit.AuditLogger;
import com.cynovio.android.iap.mycard.audit.AuditParams;

import java.util.List;

/**
 * The task for querying activated purchases.
 *
 */
public class QueryActivatedPurchasesTask extends MyCardIapTask<List<IapPurchase>> {

    private static final String TAG = "QueryActivatedPurchasesTask";

    /**
     * Decides whether call() queries at all; false always ends in an exception.
     */
    private final boolean isQueryAllStores;

    QueryActivatedPurchasesTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, boolean isQueryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        this.isQueryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, boolean isQueryAllStores,
                                @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId, iapAuditLogger);
        this.isQueryAllStores = isQueryAllStores;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task.");

        checkUserId();

        // With the flag false the user id is still checked first, so an unregistered user gets
        // USER_ID_NOT_REGISTERED rather than FEATURE_NOT_SUPPORTED.
        if (isQueryAllStores) {
            // Activated purchases are only queried across all stores.
            List<IapPurchase> purchases = queryActivatedPurchases(true);

            IapLog.d(TAG, "Activated purchases query was successful: " + purchases);

            // An empty list is logged and returned but not audited.
            if (!purchases.isEmpty()) {
                AuditParams auditParams = AuditParams.builder().setPurchases(purchases).build();
                logAudit("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful("
                        + purchases.size() + " purchases).", auditParams);
            }

            return purchases;
        } else {
            throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
        }
    }
}
