/*
 * Turns a purchase update, given as a result code plus a list of updated purchases, into a list of
 * purchase results. A failed update yields a single result wrapping that failure. A missing list
 * yields a single result wrapping a null-update exception, and both of these cases are logged as
 * errors. Otherwise, each updated purchase that belongs to this task's user has its access token
 * verified by the base task. Each verification, successful or not, becomes one result. Update and
 * verification failures are carried inside the returned results rather than thrown.
 */
package com.cynovio.android.iap.onestore.external.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.external.audit.AuditLogger;
import com.cynovio.android.iap.onestore.external.audit.AuditParams;
import com.cynovio.android.iap.onestore.external.mobill.OneStoreExtPayException;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that processes the result of a purchase update and its updated purchases.
 */
public class UpdatePurchaseTask extends OneStoreIapTask<List<IapPurchaseResult>> {
    private static final String TAG = "UpdatePurchaseTask";

    @NonNull
    private final IapResult iapResult;
    /**
     * Null only when the caller had no list; it is checked after the failure case, so a failed
     * update with a null list still reports the update's own error.
     */
    @Nullable
    private final List<OneStoreClient.UpdatedPurchase> updatedPurchases;

    UpdatePurchaseTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                       @NonNull IapResult iapResult,
                       @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchaseList) {
        super(iapClient, "UPDATE_PURCHASES", userId);
        this.iapResult = iapResult;
        this.updatedPurchases = updatedPurchaseList;
    }

    /**
     * Same as the other constructor, but passes the supplied audit logger to the base task; here
     * the logger comes before the result arguments.
     */
    UpdatePurchaseTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
                       @NonNull AuditLogger iapAuditLogger,
                       @NonNull IapResult iapResult,
                       @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchaseList) {
        super(iapClient, "UPDATE_PURCHASES", userId, iapAuditLogger);
        this.iapResult = iapResult;
        this.updatedPurchases = updatedPurchaseList;
    }

    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task." +
                "\nresultCode: " + iapResult.getCode() +
                "\nresultMessage: " + iapResult.getMessage() +
                "\nupdatedPurchases: " + updatedPurchases);

        // Built once and shared by every log call below; a null list counts as 0, so the message
        // ends with "0 purchases).".
        String msg = "Update purchase" + "(code: " + iapResult.getCode() + ", message: "
                + iapResult.getMessage() + ", "
                + (updatedPurchases != null ? updatedPurchases.size() : 0) + " purchases).";
        List<IapPurchaseResult> results = new ArrayList<>();

        if (iapResult.isFailure()) {
            IapException exception = IapExceptions.newException(iapResult);
            AuditParams auditParams = null;
            Throwable throwable = iapResult.getCause();
            // Only when the cause is a OneStoreExtPayException is its updated purchase's result
            // URL attached to the audit entry; any other cause logs with null params.
            if (throwable instanceof OneStoreExtPayException) {
                auditParams = AuditParams.builder()
                        .purchaseResultUrl(((OneStoreExtPayException) throwable).getUpdatedPurchase().getPurchaseResultUrl())
                        .build();
            }

            logError("UPDATE_PURCHASES", msg, exception, auditParams);

            IapPurchaseResult purchaseResult = new IapPurchaseResult(iapResult);
            results.add(purchaseResult);

            return results;
        }

        if (updatedPurchases == null) {
            IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;

            logError("UPDATE_PURCHASES", msg, exception);

            IapPurchaseResult purchaseResult = new IapPurchaseResult(exception);
            results.add(purchaseResult);

            return results;
        }

        logDebug("UPDATE_PURCHASES", msg);

        for (OneStoreClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d(TAG, "Updated purchase: " + updatedPurchase);

            String accessToken = updatedPurchase.getAccessToken();
            String userId = updatedPurchase.getUserId();

            // Purchases whose user ID differs from the task's user are skipped and produce no
            // result, so the list can be shorter than the input, or empty.
            if (userId.equals(getUserId())) {
                IapPurchaseResult purchaseResult;
                try {
                    purchaseResult = verifyAccessToken(accessToken, userId);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to verify access token: " + e);
                    purchaseResult = new IapPurchaseResult(e);
                }

                IapLog.d(TAG, "Verified access token result: " + purchaseResult);
                results.add(purchaseResult);
            }
        }

        return results;
    }
}
