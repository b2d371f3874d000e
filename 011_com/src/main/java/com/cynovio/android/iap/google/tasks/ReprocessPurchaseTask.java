/*
 * Gives subclasses a way to reprocess a single purchase by product type and product ID, using the
 * owned purchases reported by the billing library.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;

import java.util.List;

abstract class ReprocessPurchaseTask<T> extends PurchaseTask<T> {
    ReprocessPurchaseTask(@NonNull GoogleIapClient iapClient, @NonNull String auditType, @Nullable IapAccount iapAccount) {
        super(iapClient, auditType, iapAccount);
    }

    @VisibleForTesting
    ReprocessPurchaseTask(@NonNull GoogleIapClient iapClient, @NonNull String auditType, @Nullable IapAccount iapAccount, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, auditType, iapAccount, iapAuditLogger);
    }

    @WorkerThread
    @Nullable
    IapPurchase reprocessPurchase(@NonNull String productType, @NonNull String productId) throws IapException {
        List<Purchase> purchases = queryPurchases(productType);

        for (Purchase purchase : purchases) {
            // A purchase whose ID is null never matches, since the non-null productId is the
            // receiver of equals.
            if (productId.equals(getProductIdOrNull(purchase))) {
                logAction("REPROCESS_PURCHASE", "Reprocess purchases(productType: " + productType + ").");

                logReprocessStart(purchase);
                // An IapException here propagates to the caller, so the matching end log entry is
                // skipped.
                IapPurchase iapPurchase = processPurchase(purchase, null);
                logReprocessEnd(purchase);
                return iapPurchase;
            }
        }

        return null;
    }
}
