/*
 * Turns a purchase-update callback into a list of per-purchase results. A failed overall result,
 * or a null purchase list, becomes a single failure entry. Otherwise call walks each updated
 * purchase that has a transaction. Each one is stored as unprocessed, then verified and, for
 * consumables, consumed through the inherited processPurchase. It is then removed from the
 * unprocessed store, but only if storing it succeeded. An error on one purchase becomes a failure
 * entry instead of stopping the loop, so the remaining purchases are still processed.
 */
package com.cynovio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.OneStoreClient.Purchase;
import com.cynovio.android.iap.onestore.v16.audit.AuditParams;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v16.transaction.IapTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The type of task that processes updated purchases.
 */
public class UpdatePurchasesTask extends PurchaseProcessingTask<List<IapPurchaseResult>> {
    private static final String TAG = "UpdatePurchasesTask";

    @NonNull
    private final IapResult result;

    /**
     * A null list is reported as NULL_UPDATE_PURCHASES; an empty list yields an empty result list.
     */
    @Nullable
    private final List<OneStoreClient.UpdatedPurchase> updatedPurchases;

    UpdatePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                        @NonNull IapResult result,
                        @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchases) {
        super(iapClient, "UPDATE_PURCHASES", userId);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    UpdatePurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                        @NonNull IapAuditLogger iapAuditLogger, @NonNull IapResult result,
                        @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchases) {
        super(iapClient, "UPDATE_PURCHASES", userId, iapAuditLogger);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * {@inheritDoc}
     *
     * @see #processPurchase(Purchase, IapTransaction)
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task."
                + "\nresultCode: " + result.getCode()
                + "\nresultMessage: " + result.getMessage()
                + "\nupdatedPurchases: " + updatedPurchases);

        // The size is written as 0 when the list is null, so this message can be built before the
        // null check below.
        String logMessage = "Update purchase(code: " + result.getCode() +
                ", message: " + result.getMessage() +
                ", " + ((updatedPurchases != null) ? updatedPurchases.size() : 0) + " purchases).";

        List<IapPurchaseResult> purchaseResultList = new ArrayList<>();

        // A failed overall result takes priority over the purchase list. For example, a failure
        // code with two purchases still returns one failure entry and processes neither purchase.
        if (result.isFailure()) {
            IapException exception = IapExceptions.newException(result);
            logFailureWithMessage("UPDATE_PURCHASES", logMessage, exception);
            purchaseResultList.add(new IapPurchaseResult(result));
            return purchaseResultList;
        }

        if (updatedPurchases == null) {
            IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;
            logFailureWithMessage("UPDATE_PURCHASES", logMessage, exception);
            purchaseResultList.add(new IapPurchaseResult(exception));
            return purchaseResultList;
        }

        logSuccess("UPDATE_PURCHASES", logMessage);

        // Handles purchased items.
        for (OneStoreClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d(TAG, "Updated purchase: " + updatedPurchase);

            // Purchases without a transaction are skipped.
            Purchase purchase = updatedPurchase.getPurchase();
            IapTransaction transaction = updatedPurchase.getTransaction();
            // A purchase without a transaction gets no result entry, so the result list can be
            // shorter than the input.
            if (transaction == null) {
                continue;
            }

            IapPurchaseResult purchaseResult;

            try {
                // Temporarily store the purchased items.
                boolean added = addUnprocessedPurchase(getUserId(), purchase, transaction);

                // When storing fails the purchase is still processed; only an audit entry records
                // the failure, and the removal after processing is skipped.
                if (!added) {
                    AuditParams params = AuditParams.builder()
                            .purchase(purchase)
                            .build();

                    IapLog.d(TAG, "Failed to add unprocessed purchase: " + purchase);
                    logSuccessWithParams("UPDATE_PURCHASES",
                            "Failed to add unprocessed purchase.", params);
                }

                // Process the purchase.
                IapPurchase iapPurchase = processPurchase(purchase, transaction);

                // If processPurchase throws, control jumps to the catch, so the entry added above
                // is left in the unprocessed store.
                if (added) {
                    // Remove entry from unprocessed purchase list.
                    removeUnprocessedPurchase(transaction.getPaymentSeq());
                }

                // This check runs after the purchase is verified, consumed and removed. A purchase
                // of another user is therefore fully processed but left out of the results. A null
                // getUserId makes equals false, so every purchase is skipped.
                if (!iapPurchase.getUserId().equals(getUserId())) {
                    // Skip purchases of another user.
                    continue;
                }

                purchaseResult = new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);

            } catch (IapException e) {
                IapLog.e(TAG, "Failed to purchase: " + e);
                // An IapException from storing, processing or removal becomes a failure entry, and
                // the loop moves on to the next purchase.
                purchaseResult = new IapPurchaseResult(e);
            }
            purchaseResultList.add(purchaseResult);
        }
        // Entries follow the input order, minus the purchases that were skipped.
        return purchaseResultList;
    }
}
