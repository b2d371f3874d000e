/*
 * Fetches consumable purchases through the base task's query on a worker thread, after the base
 * task's setup check. Unlike the activated-purchases task, it accepts both store modes and passes
 * the flag straight to the query. A non-empty result is also written to the audit log, with its
 * count in the message and the purchases as parameters.
 */
package com.cynovio.android.iap.onestore.external.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.external.audit.AuditLogger;
import com.cynovio.android.iap.onestore.external.audit.AuditParams;

import java.util.List;

/**
 * A task that queries consumable purchases.
 */
public class QueryConsumablePurchasesTask extends OneStoreIapTask<List<IapPurchase>> {
    private static final String TAG = "QueryConsumablePurchasesTask";

    /**
     * Forwarded unchanged to the query; true asks for purchases from all stores.
     */
    private final boolean queryAllStores;

    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, boolean isQueryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        queryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, boolean isQueryAllStores, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId, iapAuditLogger);
        queryAllStores = isQueryAllStores;
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        // Any exception here ends the call before the query runs.
        checkSetup();

        List<IapPurchase> purchases = queryConsumablePurchases(queryAllStores);
        IapLog.d(TAG, "Consumable purchases query was successful: " + purchases);

        // Empty results skip the audit entry but are still returned.
        if (!purchases.isEmpty()) {
            AuditParams auditParams = AuditParams.builder()
                    .purchases(purchases)
                    .build();

            logDebug("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was"
                    + " successful(" + purchases.size() + " purchases).", auditParams);
        }

        return purchases;
    }
}
