package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that perform a task that retries payment processing of all pending purchases.
 *
 * @param <T> The result data type of calling task.
 */
abstract class ReprocessPurchasesTask<T> extends PurchaseProcessingTask<T> {

    private static final String TAG = "ReprocessPurchasesTask";

    ReprocessPurchasesTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    ReprocessPurchasesTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
                           @Nullable String userId, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    /**
     * Reprocesses all pending purchases.
     *
     * @return A list of {@link IapPurchaseResult}.
     */
    @NonNull
    @WorkerThread
    List<IapPurchaseResult> reprocessAllPurchases() {
        // Process pending purchases.
        final List<IapPurchaseResult> results = new ArrayList<>();
        // The types are handled in this order, "inapp" and then "subscription", and their results
        // are appended in the same order. A failed type is skipped, so this method never throws an
        // IapException.
        for (String productType : new String[]{"inapp", "subscription"}) {
            try {
                final List<IapPurchaseResult> subResults = reprocessPurchases(productType);
                results.addAll(subResults);
            } catch (IapException e) {
                // If an error occurred in the product type, ignores the error.
            }
        }
        return results;
    }

    /**
     * Reprocesses all pending purchases for a product type.
     *
     * @param productType A product type value for querying a product information.
     * @return A list of {@link IapPurchaseResult}.
     * @throws IapException If an error occurred.
     */
    @NonNull
    @WorkerThread
    List<IapPurchaseResult> reprocessPurchases(@NonNull final String productType) throws IapException {

        final List<PurchaseData> purchases = queryPurchases(productType);
        // The audit is skipped when there is nothing to reprocess.
        if (!purchases.isEmpty()) {
            recordAudit("REPROCESS_PURCHASES",
                    "Reprocess purchases(skuType: " + productType + ", " + purchases.size() + " purchases).");
        }

        final List<IapPurchaseResult> results = new ArrayList<>();
        for (PurchaseData purchase : purchases) {
            IapLog.d(TAG, "Purchase: " + purchase);

            IapPurchaseResult result;
            // Each failure is turned into a failed result rather than thrown. The returned list
            // therefore has one entry per queried purchase, in query order.
            try {
                logReprocessStart(purchase);

                // Process pending purchase.
                final IapPurchase purchaseInfo = processPurchase(purchase, null);
                result = new IapPurchaseResult(IapResult.newSuccess(), purchaseInfo);

                // The end log is written only after successful processing.
                logReprocessEnd(purchase);
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                result = new IapPurchaseResult(e);
            }
            results.add(result);
        }

        return results;
    }

}
