/*
 * Returns the user's activated purchases as a task named QUERY_ACTIVATED_PURCHASES. call checks
 * the user ID, refuses the query unless all stores were requested, queries with true, and writes
 * an audit entry listing the purchases only when the list is not empty. The second constructor
 * also takes an IapAuditLogger.
 */
package com.cynovio.android.iap.amazon.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.audit.AuditParams;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;

import java.util.List;

/**
 * Task for querying activated purchases.
 */
final class QueryActivatedPurchasesTask extends AmazonIapTask<List<IapPurchase>> {
    private static final String logTag = "QueryActivatedPurchasesTask";

    private final boolean queryAllStores;

    QueryActivatedPurchasesTask(@NonNull AmazonIapClient iapClient,
                                @Nullable String userId,
                                boolean queryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull AmazonIapClient iapClient,
                                @Nullable String userId,
                                boolean queryAllStores,
                                @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId, iapAuditLogger);
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(logTag, "Execute the activated purchase query task.");

        checkUserId();

        // A request for the current store only is rejected with FEATURE_NOT_SUPPORTED before any
        // query runs, so passing false never reaches queryActivatedPurchases.
        if (!queryAllStores) {
            throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
        }

        // The literal true matches queryAllStores, which can only be true at this point.
        final List<IapPurchase> purchaseList = queryActivatedPurchases(true);

        IapLog.d(logTag, "Activated purchases query was successful: " + purchaseList);
        // An empty result is still returned, but no audit entry is written for it.
        if (!purchaseList.isEmpty()) {
            final AuditParams entry = AuditParams.builder()
                    .setPurchases(purchaseList)
                    .build();
            audit("QUERY_ACTIVATED_PURCHASES",
                    "Activated purchases query was successful(" + purchaseList.size() + " purchases).",
                    entry);
        }

        return purchaseList;
    }
}
