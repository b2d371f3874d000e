/*
 * Returns the user's consumable purchases after retrying any pending in-app purchases. It checks
 * the user ID and reprocesses each in-app purchase the store reports. It then queries the
 * consumable purchases, records a non-empty result in the audit log and returns it.
 */
package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditEvent;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

import java.util.List;

/**
 * The task that queries the consumable purchases.
 */
final class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {

    private static final String TAG = "QueryConsumablePurchasesTask";

    /**
     * Passed unchanged to the consumable-purchases query.
     */
    private final boolean queryAllStores;

    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, final boolean queryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    /**
     * Test-only constructor that supplies the audit logger directly.
     */
    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, final boolean queryAllStores,
                                 @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId, iapAuditLogger);
        this.queryAllStores = queryAllStores;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        validateUserId();
        // Failures on single purchases are caught inside reprocessPurchases. Only a failed store
        // query escapes here, and it aborts the task before the consumable query. The per-purchase
        // results are discarded.
        reprocessPurchases("inapp");

        final List<IapPurchase> purchases = queryConsumablePurchases(queryAllStores);
        IapLog.d(TAG, "Consumable purchases query was successful: " + purchases);

        // An empty list is returned without an audit record.
        if (!purchases.isEmpty()) {
            final AuditEvent auditEvent = AuditEvent.builder()
                    .withPurchases(purchases)
                    .build();

            recordAuditWithParams("QUERY_CONSUMABLE_PURCHASES",
                    "Consumable purchases query was successful(" + purchases.size() + " purchases).", auditEvent);
        }

        return purchases;
    }

}
