/*
 * Reprocesses owned purchases by type and collects a result per purchase instead of stopping on
 * the first failure. reprocessAllPurchases runs reprocessPurchases for "inapp" and then "subs".
 * reprocessPurchases processes each queried purchase and, for "inapp", also runs the
 * legacy-database reprocessing task.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;

import java.util.ArrayList;
import java.util.List;

abstract class ReprocessPurchasesTask<T> extends PurchaseTask<T> {
    ReprocessPurchasesTask(@NonNull GoogleIapClient iapClient, @NonNull String auditType, @Nullable IapAccount iapAccount) {
        super(iapClient, auditType, iapAccount);
    }

    @VisibleForTesting
    ReprocessPurchasesTask(@NonNull GoogleIapClient iapClient, @NonNull String auditType, @Nullable IapAccount iapAccount, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, auditType, iapAccount, iapAuditLogger);
    }

    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessAllPurchases() {
        List<IapPurchaseResult> reprocessPurchases = new ArrayList<>();

        // "inapp" comes first, so legacy-database results appear before any subscription results.
        String[] productTypes = new String[]{
                "inapp",
                "subs"
        };

        for (String productType : productTypes) {
            try {
                List<IapPurchaseResult> result = reprocessPurchases(productType);
                reprocessPurchases.addAll(result);
            } catch (IapException e) {
                // Continue even if it fails.
            }
        }

        return reprocessPurchases;
    }

    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessPurchases(@NonNull String productType) throws IapException {
        // An exception from this query is the only failure that leaves the method. Everything
        // after it is captured as results.
        List<Purchase> purchases = queryPurchases(productType);
        if (!purchases.isEmpty()) {
            logAction("REPROCESS_PURCHASES", "Reprocess purchases(productType: " + productType + ", " + purchases.size() + " purchases).");
        }

        List<IapPurchaseResult> purchaseResultList = new ArrayList<>();

        for (Purchase purchase : purchases) {
            IapLog.d("GoogleIapTask", "Purchase: " + purchase);

            IapPurchaseResult result;
            try {
                logReprocessStart(purchase);
                IapPurchase iapPurchase = processPurchase(purchase, null);
                result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                // Logged only when processing succeeds, because an exception jumps straight to the
                // catch.
                logReprocessEnd(purchase);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);

                result = new IapPurchaseResult(e);
            }

            purchaseResultList.add(result);
        }

        // Only in-app reprocessing pulls in the legacy purchase records. Their results are
        // appended after the current purchases.
        if ("inapp".equals(productType)) {
            try {
                List<IapPurchaseResult> result = getReprocessTaskFactory().createReprocessLegacyPurchasesTask().call();
                purchaseResultList.addAll(result);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                // A failed legacy task contributes one error result, so callers can still see that
                // it failed.
                purchaseResultList.add(new IapPurchaseResult(e));
            }
        }

        return purchaseResultList;
    }
}
