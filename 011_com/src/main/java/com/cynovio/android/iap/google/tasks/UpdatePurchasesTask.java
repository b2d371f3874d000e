/*
 * Receives the billing client's outcome for a batch of updated purchases and turns it into a list
 * of IapPurchaseResult values, writing audit and event logs along the way. A failed outcome logs
 * each reserved transaction as canceled or failed and returns one failure entry. A null purchase
 * list returns one error entry. Otherwise each purchase is logged by its state, run through
 * processPurchase with its transaction, and kept only if it belongs to the current user.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

import iap.helper.PurchaseHelper;

class UpdatePurchasesTask extends PurchaseTask<List<IapPurchaseResult>> {
    /**
     * Billing outcome for the whole update; its failure flag and code pick the branch in call().
     */
    @NonNull
    private final IapResult result;
    /**
     * Purchases paired with their local transactions; null is allowed and, on a successful
     * outcome, is reported as NULL_UPDATE_PURCHASES.
     */
    @Nullable
    private final List<GoogleIapClient.UpdatedPurchase> updatedPurchases;

    UpdatePurchasesTask(@NonNull GoogleIapClient packageHandler, @Nullable IapAccount account, @NonNull IapResult result, @Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        super(packageHandler, "UPDATE_PURCHASES", account);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Same as the main constructor but takes the AuditLogger to hand to the superclass.
     */
    @VisibleForTesting
    UpdatePurchasesTask(@NonNull GoogleIapClient packageHandler, @Nullable IapAccount account, @NonNull AuditLogger auditLogger, @NonNull IapResult result, @Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        super(packageHandler, "UPDATE_PURCHASES", account, auditLogger);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Used only when the outcome code is USER_CANCELED; logs a canceled event for each
     * ReservedTransaction, keyed by its profile's payment seq, and skips unreserved or null
     * transactions through the instanceof check.
     */
    private void rollbackPurchases(@Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        if (updatedPurchases == null) {
            return;
        }

        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            Transaction transaction = updatedPurchase.getTransaction();
            if (transaction instanceof ReservedTransaction) {
                logCanceledEvent(((ReservedTransaction) transaction).getUserId());
            }
        }
    }

    /**
     * Used for every failure code other than USER_CANCELED; logs a failure by seq for each
     * ReservedTransaction and ignores other transaction types.
     */
    private void completePurchases(@Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        if (updatedPurchases == null) {
            return;
        }

        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            Transaction transaction = updatedPurchase.getTransaction();
            if (transaction instanceof ReservedTransaction) {
                logPurchaseFailureBySeq(((ReservedTransaction) transaction).getUserId());
            }
        }
    }

    /**
     * Runs on a worker thread and never returns null; the list holds exactly one entry on the two
     * early returns and may be empty after the loop.
     */
    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the purchases updating task."
                + "\nresultCode: " + result.getCode()
                + "\nresultMessage: " + result.getMessage()
                + "\nupdatedPurchases: " + updatedPurchases);

        // The count falls back to 0 when the list is null, so three purchases end the text with ",
        // 3 purchases)." and a null list ends it with ", 0 purchases).".
        String detail = "Update purchase(code: " + result.getCode()
                + ", message: " + result.getMessage()
                + ", " + (updatedPurchases != null ? updatedPurchases.size() : 0) + " purchases).";
        List<IapPurchaseResult> results = new ArrayList<>();

        // A failed outcome stops here without processing any purchase; only the reserved
        // transactions are logged.
        if (result.isFailure()) {
            IapException exception = IapExceptions.newException(result);
            logAuditException("UPDATE_PURCHASES", detail, exception);
            if (result.getCode() == IapResult.USER_CANCELED) {
                rollbackPurchases(updatedPurchases);
            } else {
                completePurchases(updatedPurchases);
            }
            // The single entry carries the failure result itself rather than one entry per
            // purchase.
            results.add(new IapPurchaseResult(result));
            return results;
        }

        // Checked only after the failure branch, so a null list counts as an error only when the
        // billing outcome succeeded.
        if (updatedPurchases == null) {
            IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;
            logAuditException("UPDATE_PURCHASES", detail, exception);
            results.add(new IapPurchaseResult(exception));
            return results;
        }

        logAction("UPDATE_PURCHASES", detail);

        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d("GoogleIapTask", "Updated purchase: " + updatedPurchase);
            // Each non-null purchase is logged as purchased, else pending, else failed before
            // processing, so purchases dropped further down still leave an event.
            Purchase purchase = updatedPurchase.getPurchase();
            // A null purchase adds no entry, so the result list can be shorter than the input
            // list.
            if (purchase == null) {
                continue;
            }

            //
            // Log purchase result
            //

            if (PurchaseHelper.isPurchased(purchase)) {
                logPurchasedEvent(purchase);
            } else if (PurchaseHelper.isPending(purchase)) {
                logPendingEvent(purchase);
            } else {
                logPurchaseFailure(purchase);
            }

            Transaction transaction = updatedPurchase.getTransaction();
            IapPurchaseResult purchaseResult;

            try {
                // The transaction may be null or of either type; processPurchase receives it
                // unchanged.
                IapPurchase iapPurchase = processPurchase(purchase, transaction);
                // Purchases whose user ID differs from requireUserId() are dropped silently rather
                // than reported as errors.
                if (!iapPurchase.getUserId().equals(requireUserId())) {
                    continue;
                }
                purchaseResult = new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);

            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to purchase: " + e);
                // A processing error is reported only when a local transaction exists; without one
                // the purchase is skipped.
                if (transaction == null) {
                    continue;
                }

                purchaseResult = new IapPurchaseResult(e);

            }
            results.add(purchaseResult);
        }
        // An input list of only null or foreign-user purchases ends here with an empty list.
        IapLog.d("GoogleIapTask", "Purchases updating task finished: " + results);
        return results;
    }
}
