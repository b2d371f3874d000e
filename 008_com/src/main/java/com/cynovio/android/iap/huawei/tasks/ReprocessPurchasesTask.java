/*
 * Reprocesses every purchase of a price type and reports one result per purchase.
 * reprocessPurchases queries the purchases, audits the batch when it is non-empty, and runs each
 * purchase through processPurchase. A failure becomes a failed result, so one bad purchase does
 * not stop the rest. reprocessAll wraps this for price type 0 and turns a failed query into an
 * empty list.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for reprocess purchases operation task.
 */
abstract class ReprocessPurchasesTask<T> extends PurchaseTask<T> {
    private static final String TAG = "ReprocessPurchasesTask";

    ReprocessPurchasesTask(@NonNull HuaweiIapClient iapClient, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    ReprocessPurchasesTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, iapAuditLogger, taskName, userId);
    }

    /**
     * Reprocesses the purchases of price type 0, ignoring a failed query.
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessAll() {
        // Stays empty when the query throws, so a caller cannot tell a failed query apart from
        // having no purchases.
        List<IapPurchaseResult> results = new ArrayList<>();

        try {
            results.addAll(reprocessPurchases(0));
        } catch (IapException ignore) {
            // ignore
        }

        return results;
    }

    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessPurchases(int priceType) throws IapException {
        // A failure here propagates to the caller; unlike per-purchase errors, it is not turned
        // into a result.
        List<SignedPurchase> purchases = queryPurchases(priceType);
        if (!purchases.isEmpty()) {
            recordAction("REPROCESS_PURCHASES", "Reprocess purchases(priceType: " + priceType + ", " + purchases.size() + " purchases).");
        }

        List<IapPurchaseResult> results = new ArrayList<>();
        for (SignedPurchase purchase : purchases) {
            IapLog.d(TAG, "Purchase: " + purchase);
            IapPurchaseResult result;
            try {
                // A null transaction makes processPurchase build one from the purchase.
                final IapPurchase iapPurchase = processPurchase(purchase, null);
                result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
            } catch (IapException error) {
                IapLog.e(TAG, "Failed to reprocess purchase: " + error);
                result = new IapPurchaseResult(error);
            }
            results.add(result);
        }

        return results;
    }

}
