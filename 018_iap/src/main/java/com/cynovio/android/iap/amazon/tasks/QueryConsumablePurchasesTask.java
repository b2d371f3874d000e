/*
 * Returns the user's consumable purchases as a task named QUERY_CONSUMABLE_PURCHASES. call checks
 * the user ID and runs the inherited reprocessPurchases for the consumable type. It then queries
 * consumable purchases for all stores or the current one, as queryAllStores says, and audits the
 * list when it is not empty. Unlike the activated-purchases query, a false queryAllStores is
 * passed through rather than rejected.
 */
package com.cynovio.android.iap.amazon.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.audit.AuditParams;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;

import java.util.List;

/**
 * Task for querying consumable purchases.
 */
public class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {
    private static final String logTag = "QueryConsumablePurchasesTask";

    private final boolean queryAllStores;

    QueryConsumablePurchasesTask(@NonNull AmazonIapClient iapClient,
                                 @Nullable String userId,
                                 boolean queryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull AmazonIapClient iapClient,
                                 @Nullable String userId,
                                 boolean queryAllStores,
                                 @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId, iapAuditLogger);
        this.queryAllStores = queryAllStores;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(logTag, "Execute the consumable purchases query task.");

        // The user ID check comes first, so a rejected user triggers no reprocessing or query.
        // Reprocessing runs before the query, and an IapException from it stops the task before
        // anything is queried.
        checkUserId();

        // Reprocess purchases
        reprocessPurchases("consumable");

        // Query purchases
        final List<IapPurchase> purchaseList = queryConsumablePurchases(queryAllStores);

        IapLog.d(logTag, "Consumable purchases query was successful: " + purchaseList);
        // An empty list is returned without an audit entry.
        if (!purchaseList.isEmpty()) {
            final AuditParams entry = AuditParams.builder()
                    .setPurchases(purchaseList)
                    .build();
            audit("QUERY_CONSUMABLE_PURCHASES",
                    "Consumable purchases query was successful(" + purchaseList.size() + " purchases).",
                    entry);
        }
        return purchaseList;
    }
}
