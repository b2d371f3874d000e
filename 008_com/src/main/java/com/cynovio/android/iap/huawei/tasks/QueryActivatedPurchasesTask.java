/*
 * Returns the user's activated purchases, but only when the task was built with queryAllStores
 * set. Otherwise it throws FEATURE_NOT_SUPPORTED. The user id is checked first. Then the activated
 * purchases are queried across all stores, logged, and audited only when the list is non-empty.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.huawei.audit.AuditParams;

import java.util.List;

/**
 * Task for the activated purchases query.
 */
class QueryActivatedPurchasesTask extends AbstractHuaweiIapTask<List<IapPurchase>> {
    private static final String TAG = "QueryActivatedPurchasesTask";

    /**
     * Decides between running the query and rejecting the call as unsupported; a false value never
     * reaches the query.
     */
    private final boolean queryAllStores;

    QueryActivatedPurchasesTask(@NonNull HuaweiIapClient iapClient, @Nullable String userId, boolean queryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger, @Nullable String userId, boolean queryAllStores) {
        super(iapClient, iapAuditLogger, "QUERY_ACTIVATED_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task.");

        // Done before the flag check, so it happens whether or not the query is supported.
        checkUserId();

        if (queryAllStores) {
            // Passes true, which matches the flag, since this branch only runs when the flag is
            // set.
            List<IapPurchase> purchases = queryActivatedPurchases(true);
            IapLog.d(TAG, "Activated purchases query was successful: " + purchases);

            // An empty result is returned without any audit entry.
            if (!purchases.isEmpty()) {
                AuditParams auditParams = AuditParams.builder()
                        .setPurchases(purchases)
                        .build();
                recordAction("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" + purchases.size() + " purchases).", auditParams);
            }

            return purchases;
        }

        throw IapExceptions.newException(IapResults.FEATURE_NOT_SUPPORTED);
    }

}
