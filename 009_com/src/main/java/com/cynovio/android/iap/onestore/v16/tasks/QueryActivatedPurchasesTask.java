/*
 * Runs the activated-purchases query as a task on a worker thread. call checks the user ID first.
 * Only when the task was built with queryAllStores set does it fetch activated purchases, and it
 * writes an audit entry if any came back. With the flag unset no query is made and the task fails
 * with a not-supported exception. The second constructor takes an explicit audit logger for tests;
 * the first leaves the logger to the superclass.
 */
package com.cynovio.android.iap.onestore.v16.tasks;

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
import com.cynovio.android.iap.onestore.v16.audit.AuditParams;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;

import java.util.List;

/**
 * The type of task that queries active purchases.
 */
public class QueryActivatedPurchasesTask extends OneStoreIapTask<List<IapPurchase>> {
    private static final String TAG = "QueryActivatedPurchasesTask";

    /**
     * Fixed at construction; false makes every call end in FEATURE_NOT_SUPPORTED instead of a
     * query.
     */
    private final boolean queryAllStores;

    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                boolean queryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                boolean queryAllStores, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId, iapAuditLogger);
        this.queryAllStores = queryAllStores;
    }

    /**
     * {@inheritDoc}
     *
     * @see #queryActivatedPurchases(boolean)
     */
    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task.");

        // UserId is required.
        checkUserId();

        // The query below passes the literal true, which matches the flag, because this branch is
        // reached only when the flag is set.
        if (queryAllStores) {
            // Gets an iap product list that has been activated purchase data.
            List<IapPurchase> activatedPurchases = queryActivatedPurchases(true);

            IapLog.d(TAG, "Activated purchases query was successful: " + activatedPurchases);

            // An empty result skips the audit entry but is still returned as a success.
            if (!activatedPurchases.isEmpty()) {
                AuditParams params = AuditParams.builder()
                        .iapPurchases(activatedPurchases)
                        .build();
                logSuccessWithParams("QUERY_ACTIVATED_PURCHASES",
                        "Activated purchases query was successful(" + activatedPurchases.size() + " purchases).", params);
            }
            return activatedPurchases;

        } else {
            // checkUserId has already run by this point, before this unsupported-feature exception
            // is thrown.
            throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
        }
    }
}
