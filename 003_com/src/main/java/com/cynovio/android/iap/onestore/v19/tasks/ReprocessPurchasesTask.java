package com.cynovio.android.iap.onestore.v19.tasks;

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
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract task that reprocesses the purchases of a product type.
 */
/* package */ abstract class ReprocessPurchasesTask<T> extends PurchaseTask<T> {
    /**
     * Tag used for every log line of this class and its subclasses' calls into it.
     */
    private static final String TAG = "ReprocessPurchasesTask";

    /**
     * Constructor.
     *
     * @param iapClient IAP client
     * @param taskName task name
     * @param userId   user ID
     */
    /* package */ ReprocessPurchasesTask(@NonNull final OneStoreClient iapClient, @NonNull String taskName,
            @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    /* package */ ReprocessPurchasesTask(@NonNull final OneStoreClient iapClient, @NonNull String taskName,
            @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    /**
     * Reprocess all IN-APP purchases.
     *
     * @return IN-APP purchase result list
     */
    @WorkerThread
    @NonNull
    /* package */ List<IapPurchaseResult> reprocessInAppPurchases() {
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        // Any IapException from reprocessPurchases is dropped here, so a failed request returns an
        // empty list, the same result as having nothing to reprocess.
        try {
            purchaseResults.addAll(reprocessPurchases("inapp"));
        } catch (IapException ignored) {
        }

        return purchaseResults;
    }

    /**
     * Reprocess the purchases of the given product type.
     *
     * @param skuType product type (IN-APP or SUBSCRIPTION)
     * @return purchase result list
     * @throws IapException if failed request {@link PurchaseData} from OneStore.
     */
    @WorkerThread
    @NonNull
    /* package */ List<IapPurchaseResult> reprocessPurchases(@NonNull final String skuType)
            throws IapException {
        List<PurchaseData> purchases = queryPurchases(skuType);

        // The audit entry is written only when there is at least one purchase; an empty list
        // writes nothing.
        if (!purchases.isEmpty()) {
            logInfo("REPROCESS_PURCHASES",
                    "Reprocess purchases(skuType: " + skuType + ", " + purchases.size() + " purchases).");
        }

        IapPurchaseResult purchaseResult;
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        for (PurchaseData purchase : purchases) {
            IapLog.d(TAG, "Purchase: " + purchase);

            // A failure on one purchase becomes a failed result and the loop goes on, so the list
            // holds one result per purchase, in input order.
            try {
                IapPurchase iapPurchase =
                        processPurchase(purchase, null);
                purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                purchaseResult = new IapPurchaseResult(e);
            }

            purchaseResults.add(purchaseResult);
        }

        return purchaseResults;
    }
}
