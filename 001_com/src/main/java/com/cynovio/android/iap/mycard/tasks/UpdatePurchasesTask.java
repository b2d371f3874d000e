/*
 * Turns the outcome of a purchase update into a verified IapPurchase. When the result is a success
 * and carries a purchase, call writes an audit entry and returns whatever verifyPurchase gives.
 * When the result is a failure, or there is no purchase, call writes an audit entry with the
 * exception and then throws it.
 */
package com.cynovio.android.iap.mycard.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.MyCardUpdatedPurchase;
import com.cynovio.android.iap.mycard.audit.AuditLogger;

/**
 * Update purchase task.
 *
 */
public class UpdatePurchasesTask extends MyCardIapTask<IapPurchase> {

    private static final String TAG = "UpdatePurchasesTask";

    @NonNull
    private final IapResult result;
    /**
     * May be null even when the result is a success; call treats that pair as an error.
     */
    @Nullable
    private final MyCardUpdatedPurchase updatedPurchase;

    @VisibleForTesting
    UpdatePurchasesTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, @NonNull AuditLogger iapAuditLogger,
                        @NonNull IapResult iapResult, @Nullable MyCardUpdatedPurchase updatedPurchase) {
        super(iapClient, "UPDATE_PURCHASES", userId, iapAuditLogger);
        this.result = iapResult;
        this.updatedPurchase = updatedPurchase;
    }

    UpdatePurchasesTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, @NonNull IapResult iapResult, @Nullable MyCardUpdatedPurchase updatedPurchase) {
        super(iapClient, "UPDATE_PURCHASES", userId);
        this.result = iapResult;
        this.updatedPurchase = updatedPurchase;
    }

    @Override
    @NonNull
    public IapPurchase call() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task." +
                "\nresultCode: " + result.getCode() + "\nresultMessage: " + result.getMessage() +
                "\nupdatedPurchase: " + updatedPurchase);

        final IapException exception;
        // Built once and shared by all three audit calls, so every entry carries the result code
        // and message.
        final String message = "Update purchase(code: " + result.getCode() + ", message: " + result.getMessage() + ")";
        if (result.isSuccess()) {
            if (updatedPurchase != null) {
                // The audit entry is written before verification, so it exists even if
                // verifyPurchase later throws.
                logAudit("UPDATE_PURCHASES", message);

                IapLog.d(TAG, "Updated purchase: " + updatedPurchase);

                final IapPurchase purchase = verifyPurchase(updatedPurchase.getPurchase(), updatedPurchase.getTransaction());
                IapLog.d(TAG, "Purchases updating task finished: " + purchase);

                return purchase;
            } else {
                // A success code with no purchase is turned into NULL_UPDATE_PURCHASES rather than
                // returned as null.
                exception = IapExceptions.NULL_UPDATE_PURCHASES;
                logAudit("UPDATE_PURCHASES", message, exception);
                throw exception;
            }
        } else {
            // For a failed result, the exception is built from the IapResult itself.
            exception = IapExceptions.newException(result);
            logAudit("UPDATE_PURCHASES", message, exception);
            throw exception;
        }
    }
}
