/*
 * Adds reprocess() on top of the shared purchase handling. reprocess() finds an outstanding store
 * purchase for one product id and processes it again. It queries all purchases of the given type
 * and hands the first entry whose product id matches to processPurchase, with no transaction. It
 * returns that result, or null when nothing matches.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;

import java.util.List;

abstract class ReprocessPurchaseTask<T> extends PurchaseTask<T> {

    ReprocessPurchaseTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    ReprocessPurchaseTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }


    @WorkerThread
    @Nullable
    IapPurchase reprocess(String productType, @NonNull String productId) throws IapException {
        List<PurchaseData> purchasesData = queryPurchases(productType);

        // Stops at the first match, so a second purchase of the same product id in the list is
        // left untouched.
        for (PurchaseData purchaseDataEntry : purchasesData) {
            if (productId.equals(purchaseDataEntry.getProductId())) {
                logInfo("REPROCESS_PURCHASE", "Reprocess purchases(skuType: " + productId + ").");
                return processPurchase(purchaseDataEntry, null);
            }
        }
        // Null means no purchase of that product id was outstanding for the type.
        return null;
    }

}
