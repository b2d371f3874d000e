/*
 * Base for tasks that settle a store purchase. processPurchase resolves the purchase's transaction
 * when none is given, checks that the product type is supported and that the purchase is still
 * valid, and acknowledges it if needed. It then verifies the purchase and, for consumables,
 * updates its status and consumes it. resolveTransaction rebuilds a transaction from the purchase
 * data or, failing that, from the product's details.
 */
package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditEventBuilder;
import com.cynovio.android.iap.onestore.audit.AuditLogger;
import com.cynovio.android.iap.onestore.transaction.Transaction;
import com.cynovio.android.util.TextUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

abstract class PurchaseProcessingTask<T> extends OneStoreIapTask<T> {

    PurchaseProcessingTask(@NonNull OneStoreClient client, @NonNull String taskName, @Nullable String userId) {
        super(client, taskName, userId);
    }

    @VisibleForTesting
    PurchaseProcessingTask(@NonNull OneStoreClient client, @NonNull String taskName, @Nullable String userId, @NonNull AuditLogger auditLogger) {
        super(client, taskName, userId, auditLogger);
    }

    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull PurchaseData purchaseData, @Nullable Transaction transactionParameter) throws IapException {
        // A transaction supplied by the caller skips the product query in resolveTransaction.
        Transaction transaction = transactionParameter;
        if (transaction == null) {
            transaction = resolveTransaction(purchaseData);
        }

        String productType = transaction.getProductType();
        // Compared ignoring case, so "consumable" also counts. This flag drives both the error
        // path and the final consume.
        final boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        ensureProductTypeSupported(productType);

        ensureNotRefunded(purchaseData);

        final String purchaseToken = purchaseData.getPurchaseToken();
        // Acknowledges only when the purchase is not yet acknowledged and a purchase token exists.
        // This happens before verification, so it is not undone if verification fails.
        if (!purchaseData.isAcknowledged() && !TextUtil.isEmpty(purchaseToken)) {
            acknowledgePurchase(purchaseData);
        }

        IapPurchase purchase;
        try {
            purchase = verifyPurchase(purchaseData, transaction);

        } catch (IapException e) {
            final int code = e.getResult().getCode();

            // For a consumable, verification errors with code 105 or 106 still consume the
            // purchase before the error is rethrown. Other codes leave the purchase unconsumed.
            if ((code == 105
                    || code == 106)
                    && isConsumable) {
                consumePurchase(purchaseData);
            }

            throw e;
        }

        if (isConsumable) {
            // The status is changed before consuming, so a failed status change throws and the
            // purchase stays unconsumed.
            changePurchaseStatus(purchase);
            consumePurchase(purchaseData);
        }

        return purchase;
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    Transaction resolveTransaction(@NonNull PurchaseData purchaseData) throws IapException {
        IapProduct product = queryProduct(purchaseData.getProductId());
        Transaction transaction = null;

        try {
            // JSON or hashing failures are ignored and leave the transaction null, which falls
            // through to the request built from product details.
            transaction = sellefen.ProductUtils.toPurchaseTransaction(getStoreCode(), product.getProductType(), requireUserId(), purchaseData);
        } catch (JSONException | NoSuchAlgorithmException ignored) {
        }

        if (transaction == null) {
            transaction = sellefen.ProductUtils.toPurchaseRequest(toProductDetails(product, queryProductDetail(product)), requireUserId());
        }

        return transaction;
    }

    @VisibleForTesting
    void ensureNotRefunded(@NonNull PurchaseData purchaseData) throws IapException {
        // Returns only when ProductUtils.isPending reports the purchase data as pending. Otherwise
        // an audit error carrying the purchase data is recorded and the exception is thrown.
        if (sellefen.ProductUtils.isPending(purchaseData)) {
            return;
        }

        final IapException error = IapExceptions.newError("Purchase has been refunded or canceled.");
        recordAuditErrorWithParams("PROCESS_PURCHASE", error, AuditEventBuilder.builder()
                .withPurchaseData(purchaseData)
                .build());

        throw error;
    }

}
