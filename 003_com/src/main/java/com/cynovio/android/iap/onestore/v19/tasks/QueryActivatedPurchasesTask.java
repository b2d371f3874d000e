/*
 * Returns the user's activated purchases, but only when the caller asks to query across all
 * stores. The flag is fixed at construction, and call() checks the user before looking at it. When
 * the flag is true, the query runs with true and the list is returned as is. A non-empty result is
 * also written to the audit log with its size and purchases. When the flag is false, no query
 * happens and FEATURE_NOT_SUPPORTED is thrown instead.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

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
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditParams;

import java.util.List;

final class QueryActivatedPurchasesTask extends OneStoreIapTask<List<IapPurchase>> {

    @NonNull
    private static final String TAG = "QueryActivatedPurchasesTask";

    /**
     * Decides in call() between running the query and throwing FEATURE_NOT_SUPPORTED.
     */
    private final boolean isQueryAllStores;

    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                boolean isQueryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        this.isQueryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, boolean isQueryAllStores, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId, iapAuditLogger);
        this.isQueryAllStores = isQueryAllStores;
    }


    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task.");

        checkUserId();

        // If isQueryAllStores is false, the task throws FEATURE_NOT_SUPPORTED, after checkUserId()
        // has already run.
        if (isQueryAllStores) {
            // Always passes true, since this branch runs only when isQueryAllStores is set.
            List<IapPurchase> result = queryActivatedPurchases(true);

            IapLog.d(TAG, "Activated purchases query was successful: " + result);

            // An empty result is returned without an audit entry. Only the debug log above records
            // it.
            if (!result.isEmpty()) {
                IapAuditParams data = IapAuditParams.builder()
                        .setPurchases(result)
                        .build();
                logInfo("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" + result.size() + " purchases).", data);
            }

            return result;
        } else {
            throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
        }
    }

}
