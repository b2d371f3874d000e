/*
 * Shared purchase handling for tasks that must finish a store purchase. processPurchase walks raw
 * purchase data through a fixed order. It builds a transaction if none is given, checks the
 * product type, rejects refunded or canceled states and acknowledges if needed. It then verifies,
 * and for consumables changes the status and consumes. createTransaction and checkNotRefunded are
 * helper steps of that walk, and subclasses such as ReprocessPurchaseTask reach processPurchase
 * with a null transaction. Each failing step throws IapException, which stops every later step.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.PurchaseData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditParams;
import com.cynovio.android.iap.onestore.v19.transaction.Transaction;
import com.cynovio.android.iap.onestore.v19.util.DeveloperPayloadUtil;
import com.cynovio.android.iap.onestore.v19.util.OneStoreIapHelper;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

abstract class PurchaseTask<T> extends OneStoreIapTask<T> {

    PurchaseTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    PurchaseTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId,
                 @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull PurchaseData purchaseData,
                                @Nullable Transaction transaction) throws IapException {
        // Callers may pass null. The transaction is then derived from the purchase data or,
        // failing that, from the product details.
        if (transaction == null) {
            transaction = createTransaction(purchaseData);
        }

        String productType = transaction.getProductType();

        // Computed before the checks because the catch block below also needs it. The match
        // ignores case, so "consumable" counts too.
        boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        checkProductType(productType);
        checkNotRefunded(purchaseData);
        // Acknowledgement happens before verification. A purchase that then fails verification
        // therefore stays acknowledged.
        if (!purchaseData.isAcknowledged()) {
            acknowledgePurchase(purchaseData);
        }

        IapPurchase purchase;
        try {
            purchase = verifyPurchase(purchaseData, transaction);
        } catch (IapException e) {
            int code = e.getResult().getCode();
            // For a consumable, result codes 105 and 106 still consume the purchase data
            // before the error is rethrown. Other codes only rethrow.
            if ((code == 105 || code == 106) && isConsumable) {
                // Example: a consumable whose verification fails with code 105 is consumed, and
                // then the same exception still reaches the caller. A non-consumable with 105 is
                // only rethrown.
                consumePurchase(purchaseData);
            }
            throw e;
        }

        // The status change precedes consumption, so a failure in changePurchaseStatus leaves the
        // purchase unconsumed.
        if (isConsumable) {
            changePurchaseStatus(purchase);
            consumePurchase(purchaseData);
        }

        return purchase;
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    Transaction createTransaction(@NonNull PurchaseData purchaseData) throws IapException {
        Transaction transaction = null;

        // The product lookup is needed both for its type in the first attempt and for the fallback
        // below.
        IapProduct product = queryProduct(purchaseData.getProductId());
        try {
            // Any of the three listed parse or hash failures is swallowed and leaves transaction
            // null, which triggers the fallback.
            transaction = OneStoreIapHelper.createTransaction(getAppKey(), product.getProductType(), purchaseData);
        } catch (DeveloperPayloadUtil.BadBase64Exception | JSONException | NoSuchAlgorithmException ignore) {
        }

        // Fall back to a transaction built from the product details.
        if (transaction == null) {
            IapProductDetails productDetails = toProductDetails(product, queryProductDetail(product));

            // The fallback transaction uses the task's user id and the queried product details
            // instead of anything from the purchase data.
            transaction = OneStoreIapHelper.createTransactionRequest(productDetails, getUserId());
        }
        return transaction;
    }

    @VisibleForTesting
    void checkNotRefunded(@NonNull PurchaseData purchaseData) throws IapException {
        // An early return means OneStoreIapHelper.isOtherPurchaseState accepted the purchase. Otherwise the
        // error is audit-logged under PROCESS_PURCHASE and thrown.
        if (OneStoreIapHelper.isOtherPurchaseState(purchaseData)) {
            return;
        }
        IapException exception = IapExceptions.newError("Purchase has been refunded or canceled.");
        logError("PROCESS_PURCHASE", exception, IapAuditParams.builder()
                .setPurchaseData(purchaseData)
                .build());
        throw exception;
    }

}
