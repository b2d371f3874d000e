/*
 * Fetches the user's consumable purchases, passing the all-stores flag straight to the base-class
 * query. The user id is checked first, failures are audited and rethrown by the helper, and an
 * audit entry with the purchases and their count is written only when the list is not empty. For
 * example, three purchases give a title ending in "(3 purchases)".
 */
package com.cynovio.android.iap.mycard.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.audit.AuditLogger;
import com.cynovio.android.iap.mycard.audit.AuditParams;

import java.util.List;

/**
 * The task for querying consumable purchases.
 *
 */
public class QueryConsumablePurchasesTask extends MyCardIapTask<List<IapPurchase>> {

    private static final String TAG = "QueryConsumablePurchasesTask";

    private final boolean isQueryAllStores;

    QueryConsumablePurchasesTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, boolean isQueryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.isQueryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, boolean isQueryAllStores,
                                 @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId, iapAuditLogger);
        this.isQueryAllStores = isQueryAllStores;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        // Fails with USER_ID_NOT_REGISTERED before any query when no user id is set;
        // queryConsumablePurchases repeats the check.
        checkUserId();

        List<IapPurchase> purchases = queryConsumablePurchases(isQueryAllStores);

        IapLog.d(TAG, "Consumable purchases query was successful: " + purchases);

        // An empty list is returned as is, with no audit entry.
        if (!purchases.isEmpty()) {
            AuditParams auditParams = AuditParams.builder().setPurchases(purchases).build();
            logAudit("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful("
                    + purchases.size() + " purchases).", auditParams);
        }

        return purchases;
    }
}
