/*
 * Queries consumable purchases as a task. call checks the user ID, then reprocesses stored
 * unprocessed purchases through the inherited reprocessPurchases, then queries consumables and
 * audits a non-empty result. Reprocessing comes first so that stored but unfinished purchases are
 * verified and consumed before the list is read. An IapException thrown while reprocessing ends
 * the call before the query runs.
 */
package com.cynovio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v16.audit.AuditParams;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;

import java.util.List;

/**
 * The type of task that queries consumable purchases.
 */
public class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {
    private static final String TAG = "QueryConsumablePurchasesTask";

    /**
     * Passed unchanged to queryConsumablePurchases.
     */
    private final boolean queryAllStores;

    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                 boolean queryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                 boolean queryAllStores, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId, iapAuditLogger);
        this.queryAllStores = queryAllStores;
    }

    /**
     * {@inheritDoc}
     *
     * @see #queryConsumablePurchases(boolean)
     */
    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        // UserId is required.
        checkUserId();

        // Reprocess unprocessed purchase.
        reprocessPurchases();

        // Unlike the activated-purchases task, both flag values reach the query; this class never
        // checks the flag itself.
        List<IapPurchase> consumablePurchases =
                queryConsumablePurchases(queryAllStores);

        IapLog.d(TAG, "Consumable purchases query was successful: " + consumablePurchases);

        // An empty list gets no audit entry but is still returned.
        if (!consumablePurchases.isEmpty()) {
            AuditParams params = AuditParams.builder()
                    .iapPurchases(consumablePurchases)
                    .build();

            logSuccessWithParams("QUERY_CONSUMABLE_PURCHASES",
                    "Consumable purchases query was successful(" + consumablePurchases.size() + " purchases).", params);
        }
        return consumablePurchases;
    }
}
