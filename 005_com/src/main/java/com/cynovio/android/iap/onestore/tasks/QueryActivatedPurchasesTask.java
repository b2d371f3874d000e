/*
 * Returns the user's activated purchases after reconciling them with the subscription purchases
 * that OneStore reports. It checks the user ID, queries the store's subscription purchases and the
 * activated purchases, and treats each store purchase whose product ID has no activated match as
 * unprocessed. Each unprocessed purchase goes through processPurchase, and failures are skipped.
 * If any purchase was unprocessed, the activated list is queried again so the result includes what
 * processing activated. A non-empty result is recorded in the audit log before it is returned.
 */
package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditEvent;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The task that queries the activated purchases.
 */
final class QueryActivatedPurchasesTask extends ReprocessPurchaseTask<List<IapPurchase>> {

    private static final String TAG = "QueryActivatedPurchasesTask";

    /**
     * Passed unchanged to every activated-purchases query this task makes.
     */
    private final boolean queryAllStores;

    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, final boolean queryAllStores) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId);
        this.queryAllStores = queryAllStores;
    }

    /**
     * Test-only constructor that supplies the audit logger directly.
     */
    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull OneStoreClient iapClient, @Nullable String userId, final boolean queryAllStores,
                                @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", userId, iapAuditLogger);
        this.queryAllStores = queryAllStores;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d(TAG, "Execute the activated purchases query task.");

        // Checked first, before any store or activated-purchases query is made.
        validateUserId();

        // Get the actual purchases from the OneStore
        final List<PurchaseData> actualPurchases = queryPurchases("subscription");

        // Get the activated purchases
        final List<IapPurchase> activatedPurchases = queryActivatedPurchases(queryAllStores);

        // Store purchases whose product ID is missing from the activated list. For example, store
        // purchases A and B with activated A leave [B].
        final List<PurchaseData> unprocessedPurchases = filterNonActivated(actualPurchases, activatedPurchases);

        // Process the unprocessed purchases.
        for (PurchaseData purchase : unprocessedPurchases) {
            // A failure on one purchase is swallowed. The remaining purchases are still processed,
            // and the task still returns an activated list instead of failing.
            try {
                processPurchase(purchase, null);
            } catch (IapException e) {
                // If the purchases process is failed, ignore this exception.
            }
        }

        // If there was unprocessed purchases, query the activated purchases again.
        List<IapPurchase> resultPurchases = activatedPurchases;
        // The second query runs only when something was processed, which saves a round trip when
        // both sides already agree.
        if (!unprocessedPurchases.isEmpty()) {
            resultPurchases = queryActivatedPurchases(queryAllStores);
        }

        IapLog.d(TAG, "Activated purchases query was successful: " + resultPurchases);

        // An empty result is returned without an audit record.
        if (!resultPurchases.isEmpty()) {
            final AuditEvent auditEvent = AuditEvent.builder()
                    .withPurchases(resultPurchases)
                    .build();

            recordAuditWithParams("QUERY_ACTIVATED_PURCHASES",
                    "Activated purchases query was successful(" + resultPurchases.size() + " purchases).", auditEvent);
        }

        return resultPurchases;
    }

    /**
     * Matches only by product ID, comparing each store purchase against every activated item. An
     * empty activated list returns every store purchase. Two store purchases with the same product
     * ID are both kept or both dropped. Store order is preserved.
     */
    @NonNull
    @VisibleForTesting
    List<PurchaseData> filterNonActivated(@NonNull List<PurchaseData> actualPurchases,
                                          @NonNull List<IapPurchase> activatedPurchases) {
        List<PurchaseData> unprocessedPurchases = new ArrayList<>();
        for (PurchaseData purchase : actualPurchases) {
            boolean activated = false;
            for (IapPurchase item : activatedPurchases) {
                if (item.getProductId().equals(purchase.getProductId())) {
                    activated = true;
                    break;
                }
            }

            if (!activated) {
                unprocessedPurchases.add(purchase);
            }
        }
        return unprocessedPurchases;
    }

}
