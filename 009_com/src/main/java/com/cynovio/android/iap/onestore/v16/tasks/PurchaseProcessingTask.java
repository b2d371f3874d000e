package com.cynovio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.OneStoreClient.Purchase;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v16.transaction.IapTransaction;

/**
 * The type of task that handles purchased transactions.
 */
abstract class PurchaseProcessingTask<T> extends OneStoreIapTask<T> {
    PurchaseProcessingTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
                           @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    PurchaseProcessingTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
                           @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    /**
     * Verify the purchase and process the purchased transaction.
     * <p>
     * In case of consumable products, the purchase status is changed and the purchase is consumed.
     *
     * @param purchase    The purchase to be processed.
     * @param transaction The transaction of the purchase to be processed.
     * @return The verified purchase.
     * @throws IapException Occurs if the product type is not supported or verification fails.
     */
    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull Purchase purchase,
                                @NonNull IapTransaction transaction) throws IapException {
        String productType = transaction.getProductType();
        // The type match ignores case, so "consumable" also counts. It is computed before any
        // check because the catch block below needs it.
        boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        // Check the supported productType type.
        checkProductType(productType);

        // Locally verify the integrity of purchase data.
        verifyReceipt(purchase);

        // Type check and local receipt check come before the server call. A failure there throws
        // before anything is consumed.
        IapPurchase iapPurchase;
        try {
            // Verify the purchase through the server.
            iapPurchase = verifyPurchase(purchase, transaction);

        } catch (IapException e) {
            IapResult iapResult = e.getResult();
            // The exception is always rethrown. Only a consumable purchase whose code is 105 or
            // 106 is consumed first. Any other code, or a non-consumable product, leaves the
            // purchase unconsumed.
            int responseCode = iapResult.getCode();
            // For result codes 105 and 106, a consumable purchase is consumed automatically.
            if ((responseCode == 105
                    || responseCode == 106) && isConsumable) {
                consumePurchase(purchase);
            }
            throw e;
        }

        // The status change comes before consumption, so if it throws, the purchase is not
        // consumed. Non-consumable purchases are returned after verification alone.
        if (isConsumable) {
            // Change the purchase status.
            changePurchaseStatus(iapPurchase);

            // Consume the purchase.
            consumePurchase(purchase);
        }
        return iapPurchase;
    }
}
