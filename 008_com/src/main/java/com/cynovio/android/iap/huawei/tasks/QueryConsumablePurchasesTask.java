/*
 * Returns the user's consumable purchases after first reprocessing purchases of price type 0.
 * Reprocessing runs before the query, so the query sees the state left by any consumption that
 * processPurchase performed. Non-empty results are audited with the purchase count.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.huawei.audit.AuditParams;

import java.util.List;

/**
 * Task for the consumable purchases query.
 */
class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {
    private static final String TAG = "QueryConsumablePurchasesTask";

    /**
     * Passed straight to queryConsumablePurchases, so both true and false are accepted here.
     */
    private final boolean queryAllStores;

    QueryConsumablePurchasesTask(@NonNull HuaweiIapClient iapClient, @Nullable String userId, boolean queryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger, @Nullable String userId, boolean queryAllStores) {
        super(iapClient, iapAuditLogger, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        checkUserId();

        // Called directly rather than through reprocessAll, so a failed purchase query aborts the
        // task. Per-purchase failures only become results, and those results are discarded.
        reprocessPurchases(0);

        List<IapPurchase> purchases = queryConsumablePurchases(queryAllStores);
        IapLog.d(TAG, "Consumable purchases query was successful: " + purchases);

        // No audit record is written for an empty list.
        if (!purchases.isEmpty()) {
            AuditParams auditParams = AuditParams.builder()
                    .setPurchases(purchases)
                    .build();
            recordAction("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + purchases.size() + " purchases).", auditParams);
        }

        return purchases;
    }

}
