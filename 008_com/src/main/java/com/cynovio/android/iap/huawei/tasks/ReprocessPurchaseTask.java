/*
 * Reprocesses a single purchase. It queries purchases of a given price type, picks the first whose
 * product id matches, audits the step, and runs it through processPurchase with no transaction, so
 * one is built from the purchase. It returns null when nothing matches, and lets errors from the
 * query or from processing propagate.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;

/**
 * Abstract class for reprocess purchase operation task.
 */
abstract class ReprocessPurchaseTask<T> extends PurchaseTask<T> {

    ReprocessPurchaseTask(@NonNull HuaweiIapClient iapClient, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    ReprocessPurchaseTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, iapAuditLogger, taskName, userId);
    }

    /**
     * Reprocess the transaction with given product id.
     *
     * @param priceType  the price type code
     * @param productId the product id
     * @return the purchase processed
     */
    @WorkerThread
    @Nullable
    IapPurchase reprocessPurchase(int priceType, @NonNull String productId) throws IapException {
        for (SignedPurchase purchase : queryPurchases(priceType)) {
            if (productId.equals(purchase.getProductId())) {
                // Audited only when a match exists; the message embeds the product id.
                recordAction("REPROCESS_PURCHASE", "Reprocess purchases(skuType: " + productId + ").");
                // Only the first match is processed. Later purchases with the same product id are
                // not touched by this call.
                return processPurchase(purchase, null);
            }
        }

        return null;
    }

}
