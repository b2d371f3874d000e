/*
 * Finds the current user's receipt for one product ID and runs it through processReceipt.
 * reprocessPurchase takes the user data and the receipt list from queryPurchaseUpdates and skips
 * receipts with another SKU. It audits each matching receipt and processes the first one that is
 * not canceled.
 */
package com.cynovio.android.iap.amazon.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;

import java.util.List;

/**
 * Task that can reprocess a purchase of a product from the receipts of the current user.
 *
 * @param <T> Return Value type
 */
abstract class ReprocessPurchaseTask<T> extends PurchaseProcessingTask<T> {
    private static final String logTag = "ReprocessPurchaseTask";

    ReprocessPurchaseTask(@NonNull AmazonIapClient iapClient,
                          @NonNull String taskName,
                          @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    ReprocessPurchaseTask(@NonNull AmazonIapClient iapClient,
                          @NonNull String taskName,
                          @Nullable String userId,
                          @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    @WorkerThread
    @Nullable
    IapPurchase reprocessPurchase(@NonNull String productId) throws IapException {
        final Pair<UserData, List<Receipt>> pair = queryPurchaseUpdates();
        final UserData userData = pair.first;
        final List<Receipt> receiptList = pair.second;

        // Receipts are scanned in list order, and the loop returns on the first non-canceled
        // match, so later receipts with the same SKU are left alone.
        for (Receipt receipt : receiptList) {
            if (!productId.equals(receipt.getSku())) {
                continue;
            }

            // Written for each matching receipt before the cancel check, so canceled receipts are
            // audited too.
            audit("REPROCESS_PURCHASE", "Reprocess purchases" +
                    "(skuType: " + receipt.getProductType() +
                    ", isCanceled: " + receipt.isCanceled() + ").");

            // Process the receipt only if it is not canceled
            if (!receipt.isCanceled()) {
                return processReceipt(receipt, userData);
            }
        }

        // Null when no receipt has this SKU or every matching one is canceled. An IapException
        // from processReceipt propagates instead.
        return null;
    }
}
