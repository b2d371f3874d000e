/*
 * Moves purchases recorded in the local legacy database into the current purchase flow. call()
 * reads every record from LegacyDatabase and rebuilds a developer payload for each purchase from
 * the product and its store details. It hands that payload to VerifyPurchasePayloadTask for
 * verification. Each record yields one IapPurchaseResult, success or failure, in the order the
 * database returned them. A record is deleted from the database only after its purchase was
 * verified. Failures are logged under REPROCESS_LEGACY_PURCHASES and captured in the result list
 * instead of stopping the loop.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.legacy.LegacyAccount;
import com.cynovio.android.iap.onestore.legacy.LegacyDatabase;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ReprocessLegacyPurchasesTask extends IapTask<List<IapPurchaseResult>> {
    private static final String TAG = "ReprocessLegacyPurchasesTask";

    @NonNull
    private final OneStoreManager serviceHelper;
    @NonNull
    private final String userId;
    @NonNull
    private final LegacyDatabase legacyStore;

    ReprocessLegacyPurchasesTask(@NonNull OneStoreManager iapServiceHelper, @NonNull String userId) {
        this.serviceHelper = iapServiceHelper;
        this.userId = userId;
        // The database object is created from the manager's context at construction, so one task
        // instance reads and deletes through the same LegacyDatabase.
        legacyStore = new LegacyDatabase(iapServiceHelper.getContext());
    }

    /**
     * When the purchase carries a legacy account payload, that payload must match userId. A
     * mismatch is logged and thrown as an ERROR result, and a NoSuchAlgorithmException from the
     * match check is wrapped through IapExceptions. Purchases without such a payload skip the
     * check. Either way, a new non-reserved payload is then built for userId from the product and
     * its details.
     */
    private IapPurchase reprocessPurchase(@NonNull OneStorePurchase purchase) throws IapException {
        PurchasePayload developerPayload;
        LegacyAccount legacyPurchasePayload = PurchasePayloadFactory.legacyPurchasePayloadFrom(purchase);
        if (legacyPurchasePayload != null) {
            try {
                if (!legacyPurchasePayload.matchesUserId(userId)) {
                    IapException e = new IapException(IapResult.ERROR, "Purchase made with another user ID.");
                    logFailure(e, purchase);
                    throw e;
                }
            } catch (NoSuchAlgorithmException e) {
                throw IapExceptions.newNoSuchAlgorithmException(e);
            }

            IapProduct product = fetchProduct(purchase);

            developerPayload = PurchasePayloadFactory.createNonReservedPurchasePayloadFromProduct(
                    product, fetchProductDetails(product.getProductType(), purchase), userId);
        } else {
            IapProduct product = fetchProduct(purchase);

            developerPayload = PurchasePayloadFactory.createNonReservedPurchasePayloadFromProduct(
                    product, fetchProductDetails(product.getProductType(), purchase), userId);
        }

        return createPurchase(purchase, userId, developerPayload);
    }

    /**
     * Looks the product up by the purchase's product ID. A failure is logged with the purchase
     * attached and rethrown, which fails only that record in call().
     */
    @NonNull
    private IapProduct fetchProduct(@NonNull OneStorePurchase purchase) throws IapException {

        IapProduct product;
        try {
            product = serviceHelper.getProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logFailure(e, purchase);
            throw e;
        }
        return product;
    }

    /**
     * Converts the product type with toIapProductType before querying the store. A failure is
     * logged with the purchase attached and rethrown.
     */
    @NonNull
    private ProductDetail fetchProductDetails(@NonNull String productType,
            @NonNull OneStorePurchase purchase) throws IapException {

        try {
            return serviceHelper.getProductDetails(OneStoreManager.toIapProductType(productType),
                    purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logFailure(e, purchase);
            throw e;
        }
    }

    /**
     * The user ID is passed as the service account ID. The returned purchase is whatever the
     * payload verification task produces, and its exceptions propagate up to call().
     */
    @NonNull
    private IapPurchase createPurchase(@NonNull OneStorePurchase purchase, @NonNull String serviceAccountId,
            @NonNull PurchasePayload developerPayload) throws IapException {

        VerifyPurchaseTask verifyPurchasePayloadTask
                = new VerifyPurchasePayloadTask(serviceHelper, purchase, serviceAccountId, developerPayload);

        return verifyPurchasePayloadTask.call();
    }

    /**
     * A null result from the database is treated as having no records.
     */
    @NonNull
    private List<LegacyDatabase.PurchaseRecord> getLegacyPurchases() {
        List<LegacyDatabase.PurchaseRecord> purchaseList = legacyStore.queryPurchases();
        if (purchaseList == null) {
            purchaseList = new ArrayList<>();
        }
        return purchaseList;
    }

    private void removeLegacyPurchase(@NonNull String paymentSeq) {
        legacyStore.deletePurchase(paymentSeq);
    }

    private void logEvent(@NonNull String message) {
        PurchaseLogger.log(serviceHelper, "REPROCESS_LEGACY_PURCHASES", message, userId);
    }

    private void logFailure(@NonNull IapException e, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.log(serviceHelper, "REPROCESS_LEGACY_PURCHASES", e.getMessage(), userId,
                e.getResult(), purchase);
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchaseResult> call() {
        IapLog.d(TAG, "Execute the legacy purchases reprocessing task." +
                "\nuserId: " + userId);

        List<LegacyDatabase.PurchaseRecord> purchaseRecordList = getLegacyPurchases();
        IapLog.d(TAG, purchaseRecordList.size() + " legacy purchases exist.");
        // The start event is logged only when there are records to process.
        if (!purchaseRecordList.isEmpty()) {
            logEvent("Reprocess legacy purchases(" + purchaseRecordList.size() + " purchases).");
        }

        List<IapPurchaseResult> results = new ArrayList<>();

        for (LegacyDatabase.PurchaseRecord purchaseRecord : purchaseRecordList) {
            OneStorePurchase purchase = purchaseRecord.getPurchase();
            IapLog.d(TAG, "Legacy purchase: " + purchase);

            IapPurchaseResult purchaseResult;
            // Catching IapException for each record lets the remaining records still be processed
            // after one fails.
            try {
                IapPurchase reprocessedPurchase = reprocessPurchase(purchase);
                purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), reprocessedPurchase);
            } catch (IapException e) {
                purchaseResult = new IapPurchaseResult(e);
            }

            // A failed record stays in the database, so it is read and attempted again the next
            // time this task runs.
            if (purchaseResult.isSuccess()) {
                String paymentSeq = purchaseRecord.getPaymentSeq();
                IapLog.d(TAG, "Delete the legacy purchase(" + paymentSeq + ") in the database.");
                logEvent("Delete the legacy purchase(" + paymentSeq + ") in the database.");
                removeLegacyPurchase(paymentSeq);
            }

            results.add(purchaseResult);
        }

        IapLog.d(TAG, "Legacy purchases reprocessing task finished: " + results);
        return results;
    }
}
