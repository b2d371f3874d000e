package com.cynovio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.OneStoreClient.Purchase;
import com.cynovio.android.iap.onestore.OneStoreClient.UpdatedPurchase;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v16.transaction.IapTransaction;

import java.util.List;

/**
 * The type of task that reprocesses unprocessed purchases.
 */
abstract class ReprocessPurchasesTask<T> extends PurchaseProcessingTask<T> {
    ReprocessPurchasesTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
                           @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    ReprocessPurchasesTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
                           @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    /**
     * Reprocess purchases that have not been completed.
     *
     * @throws IapException Occurs if the user check or the processing of a purchase fails.
     */
    @WorkerThread
    void reprocessPurchases() throws IapException {
        // This repeats the check so the method also holds when called on its own.
        checkUserId();

        List<UpdatedPurchase> unprocessedPurchases = getUnprocessedPurchases(getUserId());
        // Null means there is nothing to reprocess. Like an empty list, it returns without any
        // audit entry.
        if (unprocessedPurchases == null) {
            return;
        }

        if (!unprocessedPurchases.isEmpty()) {
            logSuccess("REPROCESS_PURCHASES",
                    "Reprocess purchases(" + unprocessedPurchases.size() + " purchases).");
        }

        // Process every unprocessed purchase that has a transaction.
        for (UpdatedPurchase updatedPurchases : unprocessedPurchases) {
            // Removal happens only after processPurchase returns. If it throws, this entry and
            // every later one stay stored, and the exception ends the loop.
            Purchase purchase = updatedPurchases.getPurchase();
            IapTransaction transaction = updatedPurchases.getTransaction();
            // Entries without a transaction are skipped and never removed here.
            if (transaction == null) {
                continue;
            }

            // Process the purchase.
            processPurchase(purchase, transaction);

            // Remove entry from unprocessed purchase list.
            removeUnprocessedPurchase(transaction.getPaymentSeq());
        }
    }
}
