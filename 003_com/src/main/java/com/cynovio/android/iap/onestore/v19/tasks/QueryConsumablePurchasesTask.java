/*
 * Returns the user's consumable purchases after first reprocessing pending "inapp" purchases. The
 * order in call() is user check, then reprocessing, then the query. The flag given at construction
 * is passed straight to queryConsumablePurchases. Unlike the activated-purchases task, it does not
 * reject false. A non-empty result is audit-logged with its count before being returned.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditParams;

import java.util.List;

final class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {

    @NonNull
    private static final String TAG = "QueryConsumablePurchasesTask";

    private final boolean isQueryAllStores;

    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                 boolean isQueryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.isQueryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                                 boolean isQueryAllStores, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId, iapAuditLogger);
        this.isQueryAllStores = isQueryAllStores;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        checkUserId();
        // Runs before the query, so the effects of reprocessing are already applied when the list
        // is read.
        reprocessPurchases("inapp");

        List<IapPurchase> result = queryConsumablePurchases(isQueryAllStores);

        IapLog.d(TAG, "Consumable purchases query was successful: " + result);

        // Empty results skip the audit log. The list is returned either way.
        if (!result.isEmpty()) {
            IapAuditParams data = IapAuditParams.builder()
                    .setPurchases(result)
                    .build();
            logInfo("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + result.size() + " purchases).", data);
        }

        return result;
    }

}
