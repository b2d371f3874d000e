/*
 * Handles a purchase update delivered by the store, made of a result and the updated purchases. A
 * failure result is audited, and each entry's purchase transaction is logged as canceled when the
 * code is 1 or as failed for any other code. The exception is then thrown. A success result with a
 * null list is also audited and thrown. Otherwise each entry that has purchase data is logged,
 * processed with its transaction and collected. Purchases of other users are skipped, and so are
 * failures that have no transaction.
 */
package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.OneStoreClient.UpdatedPurchase;
import com.cynovio.android.iap.onestore.audit.AuditLogger;
import com.cynovio.android.iap.onestore.transaction.PurchaseTransaction;
import com.cynovio.android.iap.onestore.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The task that handles the updated purchases.
 */
final class UpdatePurchaseTask extends PurchaseProcessingTask<List<IapPurchaseResult>> {

    private static final String TAG = "UpdatePurchaseTask";

    /**
     * The result code and message delivered with the update. They decide whether the task fails
     * and whether purchases are canceled or failed.
     */
    @NonNull
    private final IapResult result;

    /**
     * May be null. On a failure result, null means nothing to log. On a success result, null is an
     * error.
     */
    @Nullable
    private final List<UpdatedPurchase> updatedPurchases;

    UpdatePurchaseTask(@NonNull OneStoreClient iapClient, @NonNull IapResult result,
                       @Nullable List<UpdatedPurchase> updatedPurchases, @Nullable String userId) {
        super(iapClient, "UPDATE_PURCHASES", userId);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    @VisibleForTesting
    UpdatePurchaseTask(@NonNull OneStoreClient iapClient, @NonNull IapResult result,
                       @Nullable List<UpdatedPurchase> updatedPurchases, @Nullable String userId,
                       @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "UPDATE_PURCHASES", userId, iapAuditLogger);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Marks each purchase transaction as canceled by its payment sequence. Entries whose
     * transaction is not a PurchaseTransaction, including null ones, are skipped.
     */
    private void rollbackPurchases(@Nullable List<UpdatedPurchase> updatedPurchases) {
        if (updatedPurchases == null) {
            return;
        }
        for (UpdatedPurchase item : updatedPurchases) {
            Transaction txn = item.getTransaction();
            if (txn instanceof PurchaseTransaction) {
                final String paymentSeq = ((PurchaseTransaction) txn).getPaymentSeq();
                logPurchasedCanceled(paymentSeq);
            }
        }
    }

    /**
     * Same walk as rollbackPurchases, but each payment sequence is logged as failed instead of
     * canceled.
     */
    private void revokePurchases(@Nullable List<UpdatedPurchase> updatedPurchases) {
        if (updatedPurchases == null) {
            return;
        }
        for (UpdatedPurchase item : updatedPurchases) {
            Transaction txn = item.getTransaction();
            if (txn instanceof PurchaseTransaction) {
                final String paymentSeq = ((PurchaseTransaction) txn).getPaymentSeq();
                logPurchasedFailedById(paymentSeq);
            }
        }
    }

    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task." + "\n" +
                "resultCode: " + result.getCode() + "\n" +
                "resultMessage: " + result.getMessage() + "\n" +
                "updatedPurchase: " + updatedPurchases);

        final String auditMessage = "Update purchase(code: " + result.getCode() + ", message: " + result.getMessage() + ")";
        // On a failure result the task always ends by throwing. The audit and transaction logging
        // happen first, so they are not lost.
        if (result.isFailure()) {
            final IapException exception = IapExceptions.newException(result);
            recordAuditError("UPDATE_PURCHASES", auditMessage, exception);

            // Code 1 marks transactions as canceled. Any other failure code, such as 3, marks them
            // as failed by ID.
            if (result.getCode() == 1) {
                rollbackPurchases(updatedPurchases);
            } else {
                revokePurchases(updatedPurchases);
            }

            throw exception;
        }

        // Reached only on a success result, so a null list here means the update carried no
        // purchases to handle.
        if (updatedPurchases == null) {
            final IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;
            recordAuditError("UPDATE_PURCHASES", auditMessage, exception);
            throw exception;
        }

        recordAudit("UPDATE_PURCHASES", auditMessage);

        final List<IapPurchaseResult> results = new ArrayList<>();
        for (UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d(TAG, "Updated purchase: " + updatedPurchase);

            final PurchaseData purchase = updatedPurchase.getPurchaseData();
            // An entry without purchase data gives no result at all.
            if (purchase == null) {
                continue;
            }

            // Only the log entry differs; processing is attempted either way.
            if (TaskUtils.ProductUtils.isPending(purchase)) {
                logPurchased(purchase);
            } else {
                logPurchasedFailed(purchase);
            }

            final Transaction txn = updatedPurchase.getTransaction();
            IapPurchaseResult subResult;
            try {
                // Process pending purchase.
                IapPurchase purchaseInfo = processPurchase(purchase, txn);
                // The purchase is still processed, but a purchase whose user ID differs from this
                // task's user is left out of the results.
                if (!purchaseInfo.getUserId().equals(requireUserId())) {
                    continue;
                }

                subResult = new IapPurchaseResult(IapResults.SUCCESS, purchaseInfo);
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to purchase: " + e);

                // Without a transaction, the failure is ignored.
                if (txn == null) {
                    // With a transaction, the failure is returned as an error result. Without one,
                    // the purchase is dropped from the list.
                    continue;
                }

                subResult = new IapPurchaseResult(e);
            }
            results.add(subResult);
        }

        IapLog.d(TAG, "Purchases updating task finished: " + results);
        return results;
    }

}
