/*
 * Replays purchase records kept in a local purchase-log database through processPurchase and
 * returns one result per record. A record is deleted once it succeeds, or once the failure code is
 * PRODUCT_NOT_OWNED. Records that fail with any other code stay in the database for a later run.
 */
package com.cynovio.android.iap.google.tasks;

import android.content.Context;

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
import com.cynovio.android.iap.google.legacy.PurchaseLogDatabase;

import java.util.ArrayList;
import java.util.List;

class ReprocessLegacyPurchasesTask extends PurchaseTask<List<IapPurchaseResult>> {
    /**
     * Taken from the client at construction and used to open the purchase-log database.
     */
    @NonNull
    private final Context context;

    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient iapClient, @NonNull String auditType, @Nullable IapAccount iapAccount) {
        super(iapClient, auditType, iapAccount);
        this.context = iapClient.getContext();
    }

    @VisibleForTesting
    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient iapClient, @NonNull String auditType, @Nullable IapAccount iapAccount, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, auditType, iapAccount, iapAuditLogger);
        this.context = iapClient.getContext();
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the legacy purchases reprocessing task.");

        // Opened anew on each call. A null record list is treated like an empty one.
        PurchaseLogDatabase database = new PurchaseLogDatabase(context);
        List<PurchaseLogDatabase.PurchaseRecord> legacyPurchases = database.getPurchaseRecords();

        // A null record list counts as zero here, so the log line never dereferences null.
        IapLog.d("GoogleIapTask", (legacyPurchases != null ? legacyPurchases.size() : 0) + " legacy purchases exist.");

        List<IapPurchaseResult> purchaseResultList = new ArrayList<>();

        // With null records, no audit action is logged and an empty result list is returned.
        if (legacyPurchases != null) {
            if (!legacyPurchases.isEmpty()) {
                logAction("REPROCESS_LEGACY_PURCHASES", "Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
            }

            for (PurchaseLogDatabase.PurchaseRecord legacyPurchase : legacyPurchases) {
                Purchase purchase = legacyPurchase.getPurchase();

                IapLog.d("GoogleIapTask", "Legacy purchase: " + purchase);

                IapPurchaseResult result;
                try {
                    IapPurchase iapPurchase = processPurchase(purchase, null);

                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    // A failure is turned into a result instead of thrown, so one bad record does
                    // not stop the rest.
                    IapLog.e("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);

                    result = new IapPurchaseResult(e);
                }

                // A PRODUCT_NOT_OWNED failure removes the record as well, since processing it
                // again gives the same code. Other failure codes keep it.
                if (result.isSuccess() || result.getCode() == IapResult.PRODUCT_NOT_OWNED) {
                    String paymentSeq = legacyPurchase.getPaymentSequence();
                    IapLog.d("GoogleIapTask", "Delete the legacy purchase(" + paymentSeq + ") in the database.");

                    logAction("REPROCESS_LEGACY_PURCHASES", "Delete the legacy purchase(" + paymentSeq + ") in the database.");

                    database.deletePurchase(paymentSeq);
                }

                // Every record adds exactly one result, whether it succeeded or failed and whether
                // or not it was deleted.
                purchaseResultList.add(result);
            }
        }

        IapLog.d("GoogleIapTask", "Legacy purchases reprocessing task finished: " + purchaseResultList);

        return purchaseResultList;
    }
}
