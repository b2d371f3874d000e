/*
 * Returns the user's consumable purchases after reprocessing every owned "inapp" purchase, so the
 * query sees the outcome of that work. Checking registration comes first, then reprocessing, then
 * the consumable query, and a non-empty result is written to the audit log.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditParams;

import java.util.List;

class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {
    private final boolean isQueryAllStores;

    QueryConsumablePurchasesTask(@NonNull GoogleIapClient iapClient,
                                 @Nullable IapAccount iapAccount,
                                 boolean isQueryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", iapAccount);
        this.isQueryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull GoogleIapClient iapClient,
                                 @Nullable IapAccount iapAccount,
                                 boolean isQueryAllStores,
                                 @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", iapAccount, iapAuditLogger);
        this.isQueryAllStores = isQueryAllStores;
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the consumable purchases query task.");

        // Runs first, so an exception from it stops the task before any reprocessing or query.
        checkUserRegistered();

        // Per-purchase failures are kept inside the discarded result list, and the legacy-database
        // pass that runs for "inapp" is included. Only an exception thrown by the purchase query
        // itself escapes and ends the task here.
        reprocessPurchases("inapp");

        // Queried after reprocessing so that purchases processed just now are part of the result.
        List<IapPurchase> purchases = queryConsumablePurchases(isQueryAllStores);

        IapLog.d("GoogleIapTask", "Consumable purchases query was successful: " + purchases);

        // Nothing is audited when the list is empty.
        if (!purchases.isEmpty()) {
            AuditParams auditParams = AuditParams.builder()
                    .setPurchases(purchases)
                    .build();

            logAuditEvent("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + purchases.size() + " purchases).", auditParams);
        }

        return purchases;
    }
}
