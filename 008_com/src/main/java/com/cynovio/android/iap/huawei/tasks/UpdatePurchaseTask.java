/*
 * Handles a purchase result delivered by the store. A failed result is turned into an exception,
 * audited and thrown. A success with no purchase attached is audited and thrown as
 * NULL_UPDATE_PURCHASES. Otherwise the update is audited, and the purchase goes through
 * processPurchase together with the transaction it arrived with; the verified purchase is
 * returned.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;

/**
 * Task for the purchases updating.
 */
class UpdatePurchaseTask extends PurchaseTask<IapPurchase> {
    private static final String TAG = "UpdatePurchaseTask";

    @NonNull
    private final IapResult iapResult;

    @Nullable
    private final HuaweiIapClient.UpdatedPurchase updatedPurchase;

    UpdatePurchaseTask(@NonNull HuaweiIapClient iapClient,
                       @NonNull IapResult iapResult,
                       @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchase,
                       @Nullable String userId) {
        super(iapClient, "UPDATE_PURCHASES", userId);
        this.iapResult = iapResult;
        this.updatedPurchase = updatedPurchase;
    }

    @VisibleForTesting
    UpdatePurchaseTask(@NonNull HuaweiIapClient iapClient,
                       @NonNull AuditLogger iapAuditLogger,
                       @NonNull IapResult iapResult,
                       @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchase,
                       @Nullable String userId) {
        super(iapClient, iapAuditLogger, "UPDATE_PURCHASES", userId);
        this.iapResult = iapResult;
        this.updatedPurchase = updatedPurchase;
    }

    @NonNull
    @Override
    public IapPurchase call() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task.\n"
                + "resultCode: " + iapResult.getCode() + "\n"
                + "resultMessage: " + iapResult.getMessage() + "\n"
                + "updatedPurchase: " + updatedPurchase);

        // Built once and reused by every audit record below, so all three paths log the same code
        // and message.
        String message = "Update purchase(code: " + iapResult.getCode() + ", message: " + iapResult.getMessage() + ")";

        if (iapResult.isFailure()) {
            IapException error = IapExceptions.newException(iapResult);
            recordActionWithException("UPDATE_PURCHASES", message, error);
            throw error;
        }

        if (updatedPurchase == null) {
            // The field value from IapExceptions is thrown rather than a newly created exception.
            IapException error = IapExceptions.NULL_UPDATE_PURCHASES;
            recordActionWithException("UPDATE_PURCHASES", message, error);
            throw error;
        }

        recordAction("UPDATE_PURCHASES", message);

        // The update's transaction may be null, in which case processPurchase builds one from the
        // purchase itself.
        final IapPurchase iapPurchase = processPurchase(updatedPurchase.getPurchase(), updatedPurchase.getTransaction());
        IapLog.d(TAG, "Purchases updating task finished: " + iapPurchase);

        return iapPurchase;
    }

}
