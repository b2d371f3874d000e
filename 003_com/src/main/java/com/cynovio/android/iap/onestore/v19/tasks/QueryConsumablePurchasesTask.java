package com.cynovio.android.iap.onestore.v19.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.minotro_2;
import com.cynovio.android.iap.onestore.v19.audit.nnca1c;
import com.cynovio.android.iap.onestore.v19.audit.nnca1e;

import java.util.List;

/**
 * Lists consumable purchases. Unlike the activated query, it accepts both values of
 * isQueryAllStores.
 */
final class QueryConsumablePurchasesTask extends nnca1k<List<IapPurchase>> {

    @NonNull
    private static final String TAG = "QueryConsumablePurchasesTask";

    private final boolean isQueryAllStores;

    QueryConsumablePurchasesTask(@NonNull minotro_2 iapClient, @Nullable String userId,
                                 boolean isQueryAllStores) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId);
        this.isQueryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryConsumablePurchasesTask(@NonNull minotro_2 iapClient, @Nullable String userId,
                                 boolean isQueryAllStores, @NonNull nnca1c iapAuditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", userId, iapAuditLogger);
        this.isQueryAllStores = isQueryAllStores;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        torvinex();
        // Runs with "inapp" before the query. An IapException here ends the task with no result.
        nnca1e("inapp");

        List<IapPurchase> result = minotro(isQueryAllStores);

        IapLog.d(TAG, "Consumable purchases query was successful: " + result);

        // An empty result is returned but not audit-logged. The message counts the purchases, e.g.
        // "(2 purchases)".
        if (!result.isEmpty()) {
            nnca1e data = com.cynovio.android.iap.onestore.v19.audit.nnca1e.nnca1i()
                    .torvinex(result)
                    .torvinex();
            torvinex("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + result.size() + " purchases).", data);
        }

        return result;
    }

}
