/*
 * Turns one purchase-update notification into per-purchase results for the task's user. call()
 * rejects the whole update when the update result is a failure or the purchase list is null,
 * audit-logging an error and throwing. Otherwise it audit-logs the update and passes each
 * purchase, with its transaction, to the inherited processPurchase. Successes are kept only for
 * the task's user, and failures only when the update carried a transaction.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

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
import com.cynovio.android.iap.onestore.v19.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that handles updated purchases.
 */
/* package */ final class UpdatePurchasesTask extends PurchaseTask<List<IapPurchaseResult>> {
    /**
     * Log tag.
     */
    private static final String TAG = "UpdatePurchaseTask";

    /**
     * Purchase update result.
     */
    @NonNull
    private final IapResult iapResult;

    /**
     * Updated purchases.
     */
    @Nullable
    private final List<OneStoreClient.UpdatedPurchase> updatedPurchases;

    /**
     * Constructor.
     *
     * @param iapClient        IAP client
     * @param iapResult        purchase update result
     * @param updatedPurchases updated purchases
     * @param userId           user ID
     */
    /* package */ UpdatePurchasesTask(@NonNull final OneStoreClient iapClient, @NonNull IapResult iapResult,
            @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchases, @Nullable String userId) {
        super(iapClient, "UPDATE_PURCHASES", userId);
        this.iapResult = iapResult;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Same as the other constructor, but takes the audit logger explicitly so tests can inject
     * one.
     */
    @VisibleForTesting
    /* package */ UpdatePurchasesTask(@NonNull final OneStoreClient iapClient, @NonNull IapResult iapResult,
            @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchases, @Nullable String userId,
            @NonNull com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger iapAuditLogger) {
        super(iapClient, "UPDATE_PURCHASES", userId, iapAuditLogger);
        this.iapResult = iapResult;
        this.updatedPurchases = updatedPurchases;
    }

    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task.\nresultCode: " + iapResult.getCode()
                + "\nresultMessage: " + iapResult.getMessage() + "\nupdatedPurchase: " + updatedPurchases);

        String auditDescription = "Update purchase(code: " + iapResult.getCode()
                + ", message: " + iapResult.getMessage() + ")";

        // The failure check comes first, so a failed result with a null list throws the result's
        // own exception rather than NULL_UPDATE_PURCHASES.
        if (iapResult.isFailure()) {
            IapException resultException = IapExceptions.newException(iapResult);
            logError("UPDATE_PURCHASES", auditDescription, resultException);
            throw resultException;
        }

        // If updated purchases is null, throw an exception.
        if (updatedPurchases == null) {
            IapException resultException = IapExceptions.NULL_UPDATE_PURCHASES;
            logError("UPDATE_PURCHASES", auditDescription, resultException);
            throw resultException;
        }

        // Reached only with a successful result and a non-null list; an empty list yields an empty
        // result list without processing anything.
        logInfo("UPDATE_PURCHASES", auditDescription);

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        IapPurchaseResult purchaseResult;

        // Process all updated purchases; purchases of other users are skipped.
        for (OneStoreClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d(TAG, "Updated purchase: " + updatedPurchase);

            PurchaseData purchaseData = updatedPurchase.getPurchaseData();
            // The transaction may be null; it decides below whether a failure is reported or
            // dropped.
            Transaction transaction = updatedPurchase.getTransaction();

            try {
                IapPurchase iapPurchase = super.processPurchase(purchaseData, transaction);
                // Example: for updates A (succeeds, same user), B (succeeds, other user) and C
                // (throws, null transaction), only A is added, so the returned list has one entry.
                if (iapPurchase.getUserId().equals(getUserId())) {
                    purchaseResult = new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);
                } else {
                    continue;
                }
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to purchase: " + e);
                // A failure with no transaction is only logged and never reaches the caller; with
                // one, the exception is wrapped into a failed result.
                if (transaction == null) {
                    continue;
                }
                purchaseResult = new IapPurchaseResult(e);
            }

            purchaseResults.add(purchaseResult);
        }

        IapLog.d(TAG, "Purchases updating task finished: " + purchaseResults);
        // Results follow the order of updatedPurchases, minus skipped entries.
        return purchaseResults;
    }
}
