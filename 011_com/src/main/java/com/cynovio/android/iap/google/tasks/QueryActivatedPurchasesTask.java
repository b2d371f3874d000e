/*
 * Returns the user's activated purchases, after first running processPurchase on any "subs"
 * purchase the billing library reports that the activated list does not yet contain. Purchases
 * whose product ID is already activated are filtered out, and the rest are processed one by one.
 * If any were left to process, the activated list is fetched again so the result reflects those
 * attempts. The isQueryAllStores flag is passed unchanged to both fetches.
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
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditParams;

import java.util.ArrayList;
import java.util.List;

class QueryActivatedPurchasesTask extends ReprocessPurchaseTask<List<IapPurchase>> {
    private final boolean isQueryAllStores;

    QueryActivatedPurchasesTask(@NonNull GoogleIapClient iapClient,
                                @Nullable IapAccount iapAccount, boolean isQueryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", iapAccount);
        this.isQueryAllStores = isQueryAllStores;
    }

    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull GoogleIapClient iapClient,
                                @Nullable IapAccount iapAccount, boolean isQueryAllStores,
                                @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", iapAccount, iapAuditLogger);
        this.isQueryAllStores = isQueryAllStores;
    }

    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchase> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the activated purchase query task.");

        // Runs before any query, so an exception it throws ends the task before any purchases are
        // read.
        checkUserRegistered();

        List<Purchase> actualPurchases = queryPurchases("subs");
        List<IapPurchase> activatedPurchases = queryActivatedPurchases(isQueryAllStores);

        List<Purchase> purchases = excludeActivatedPurchases(actualPurchases, activatedPurchases);
        for (Purchase purchase : purchases) {
            try {
                // An IapException from one purchase is swallowed, so the remaining purchases are
                // still processed and the task still returns a list.
                processPurchase(purchase, null);
            } catch (IapException e) {
                // Continue even if it fails.
            }
        }

        // The second fetch happens whenever something was left over, even if every attempt failed.
        // With nothing left over, the first list is reused.
        if (!purchases.isEmpty()) {
            activatedPurchases = queryActivatedPurchases(isQueryAllStores);
        }

        IapLog.d("GoogleIapTask", "Activated purchases query was successful: " + activatedPurchases);

        // An empty result is still returned but leaves no audit entry.
        if (!activatedPurchases.isEmpty()) {
            AuditParams auditParams = AuditParams.builder()
                    .setPurchases(activatedPurchases)
                    .build();

            logAuditEvent("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" + activatedPurchases.size() + " purchases).", auditParams);
        }

        return activatedPurchases;
    }

    @VisibleForTesting
    @NonNull
    List<Purchase> excludeActivatedPurchases(@NonNull List<Purchase> actualPurchases, @NonNull List<IapPurchase> activatedPurchases) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : actualPurchases) {
            boolean find = false;
            for (IapPurchase activatedPurchase : activatedPurchases) {
                if (activatedPurchase.getProductId().equals(getProductIdOrNull(purchase))) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                result.add(purchase);
            }
        }
        return result;
    }
}
