package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

import java.util.List;

/**
 * A class that perform a task that retries payment processing of a single pending purchase.
 *
 * @param <T> The result data type of calling task.
 */
abstract class ReprocessPurchaseTask<T> extends PurchaseProcessingTask<T> {

    ReprocessPurchaseTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    ReprocessPurchaseTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
                          @Nullable String userId, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    /**
     * Reprocesses a pending purchase.
     *
     * @param skuType A skuType value for querying a SKU information.
     * @param sku     A SKU ID of the purchase to process.
     * @return A purchase information, which is null if no purchase of the SKU is found.
     * @throws IapException If an error occurred.
     */
    @Nullable
    @WorkerThread
    IapPurchase reprocessPurchase(final String skuType, @NonNull final String sku) throws IapException {
        // Query the actual purchases from the OneStore
        final List<PurchaseData> purchases = queryPurchases(skuType);
        // Only the first purchase with a matching SKU is processed. Later purchases with the same
        // SKU are left untouched.
        for (PurchaseData purchase : purchases) {
            if (sku.equals(purchase.getProductId())) {
                recordAudit("REPROCESS_PURCHASE", "Reprocess purchases(skuType: " + sku + ").");
                logReprocessStart(purchase);

                // Process pending purchase.
                final IapPurchase iapPurchase = processPurchase(purchase, null);

                logReprocessEnd(purchase);
                return iapPurchase;
            }
        }
        // Null is returned both when the query comes back empty and when no purchase matches the
        // SKU.
        return null;
    }

}
