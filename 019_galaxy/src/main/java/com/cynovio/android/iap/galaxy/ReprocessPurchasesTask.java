/*
 * Re-verifies the purchases already present for one or more product types, processing the types in
 * list order. For each type it asks GalaxyIapHelper for the purchase data. It then turns each
 * purchase into a payload: a reserved payload parsed from the purchase comes first, then a
 * non-reserved one, and otherwise a payload is built from product and product-details lookups. The
 * payload goes to VerifyAppPurchaseTask or VerifyUserPurchaseTask by its type. A failure on one
 * purchase becomes a failed IapPurchaseResult and processing continues. A failure to list a type's
 * purchases aborts the whole task. Results come back in type-then-purchase order.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ReprocessPurchasesTask extends IapTask<List<IapPurchaseResult>> {

    private static final String TAG = "ReprocessPurchasesTask";

    @NonNull
    private final GalaxyIapHelper helper;
    /**
     * Processed in this order; results for an earlier type precede those of a later one.
     */
    @NonNull
    private final List<String> productTypes;
    @NonNull
    private final String userId;

    /**
     * All construction funnels here; the two package constructors only adapt a single type or an
     * array into a list.
     */
    private ReprocessPurchasesTask(
            @NonNull GalaxyIapHelper helper,
            @NonNull List<String> productTypes,
            @NonNull String userId) {
        this.helper = helper;
        this.productTypes = productTypes;
        this.userId = userId;
    }

    ReprocessPurchasesTask(
            @NonNull GalaxyIapHelper helper,
            @NonNull String productType,
            @NonNull String userId) {
        // For example, "item" becomes a one-element list, so call() makes a single helper query.
        this(helper, Collections.singletonList(productType), userId);
    }

    ReprocessPurchasesTask(
            @NonNull GalaxyIapHelper helper,
            @NonNull String[] productTypes,
            @NonNull String userId) {
        // Arrays.asList wraps the array without copying it, so changes to the array before call()
        // are seen by the task.
        this(helper, Arrays.asList(productTypes), userId);
    }

    @NonNull
    private List<com.cynovio.android.iap.galaxy.client.PurchaseData> queryPurchases(@NonNull String productType)
            throws IapException {
        // A listing failure is reported without a purchase, then rethrown. This ends call() and
        // discards results gathered for earlier types.
        try {
            return helper.getPurchaseDataList(productType);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query purchases: " + exception);
            reportFailure(exception);
            throw exception;
        }
    }

    private IapPurchase reprocessPurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase)
            throws IapException {
        // Use the payload already attached to the purchase, if any.
        ReservedPurchasePayload reservedPayload = IapDataFactory.parsePurchase(purchase);
        // The reserved payload is checked first, so a purchase that parses both ways is verified
        // as an app purchase.
        if (reservedPayload != null) {
            return processPurchase(purchase, userId, reservedPayload);
        }
        // A purchase that carries no payload falls through to the lookups below. A failure in
        // either lookup is rethrown to call(), which records it for that purchase only.
        NonReservedPurchasePayload approvedPayload = IapDataFactory.parseProduct(purchase);
        if (approvedPayload != null) {
            return processPurchase(purchase, userId, approvedPayload);
        }

        // Query product.
        IapProduct product = queryProduct(purchase);
        // Query product details.
        com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetails =
                queryProductDetails(product.getProductType(), purchase);

        // Builds a user payload from the fetched product, its store details and this task's user
        // ID.
        NonReservedPurchasePayload otherPayload = IapDataFactory.createProduct(product, productDetails, userId);

        // Process purchase.
        return processPurchase(purchase, userId, otherPayload);
    }

    @NonNull
    private IapProduct queryProduct(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase)
            throws IapException {
        // The product is looked up by the purchase's product ID, and a failure is reported with
        // the purchase attached.
        try {
            // Looks up the product by the purchase's product ID. A failure is reported with the
            // purchase attached.
            return helper.getProduct(purchase.getProductId(), false);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product." + exception);
            reportFailure(exception, purchase);
            throw exception;
        }
    }

    @NonNull
    private com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct queryProductDetails(
            @NonNull String productType,
            @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase)
            throws IapException {
        // Details are looked up for the purchase's product ID under the product's type, and a
        // failure is reported with the purchase attached.
        try {
            // Looks up details for the purchase's product ID under the product's own type. A
            // failure is reported with the purchase attached.
            return helper.getGalaxyProductDetails(productType, purchase.getProductId());
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details." + exception);
            reportFailure(exception, purchase);
            throw exception;
        }
    }

    /**
     * The overload is chosen by payload type: reserved payloads go to
     * VerifyAppPurchaseTask, others to VerifyUserPurchaseTask.
     */
    @NonNull
    private IapPurchase processPurchase(
            @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
            @NonNull String userId,
            @NonNull ReservedPurchasePayload payload)
            throws IapException {
        // Runs the verification synchronously on the current thread. Its IapPurchase becomes the
        // result for this purchase.
        return new VerifyAppPurchaseTask(helper, purchase, userId, payload).call();
    }

    @NonNull
    private IapPurchase processPurchase(
            @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
            @NonNull String userId,
            @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        // Also runs synchronously; its IapException propagates back to call().
        return new VerifyUserPurchaseTask(helper, purchase, userId, payload).call();
    }

    /**
     * Writes a progress entry under REPROCESS_PURCHASES, with no result code.
     */
    private void reportProgress(@NonNull String message) {
        IapLogger.log(
                helper,
                "REPROCESS_PURCHASES",
                message,
                userId);
    }

    private void reportFailure(@NonNull IapException exception) {
        // Delegates with a null purchase for failures not tied to a single purchase.
        reportFailure(exception, null);
    }

    private void reportFailure(
            @NonNull IapException exception,
            @Nullable com.cynovio.android.iap.galaxy.client.PurchaseData purchase) {
        IapLogger.log(
                helper,
                "REPROCESS_PURCHASES",
                exception.getMessage(),
                userId,
                exception.getResult(),
                purchase);
    }

    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d(TAG, "Execute the purchases reprocessing task."
                + "\nuserId: " + userId
                + "\nproductTypes: " + productTypes);

        final List<IapPurchaseResult> resultList = new ArrayList<>();
        for (String productType : productTypes) {
            IapLog.d(TAG, "Start to reprocess purchases(" + productType + ")");

            // Query purchases.
            final List<com.cynovio.android.iap.galaxy.client.PurchaseData> purchases = queryPurchases(productType);

            // A progress event is written only when the type has purchases; an empty list adds no
            // results.
            if (!purchases.isEmpty()) {
                reportProgress("Reprocess purchases"
                        + " (productType: " + productType
                        + ", " + purchases.size() + " purchases)"
                        + ".");
            }

            for (com.cynovio.android.iap.galaxy.client.PurchaseData purchase : purchases) {
                IapLog.d(TAG, "Purchase: " + purchase);
                IapPurchaseResult result;
                // Only IapException is caught here; any other exception leaves call() and stops
                // the remaining purchases.
                try {
                    IapPurchase iapPurchase = reprocessPurchase(purchase);
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException exception) {
                    // Wraps the failure so the caller gets one result per purchase, whether it
                    // succeeded or failed.
                    result = new IapPurchaseResult(exception);
                }
                resultList.add(result);
            }
        }

        IapLog.d(TAG, "Purchases reprocessing task finished: " + resultList);

        return resultList;
    }
}
