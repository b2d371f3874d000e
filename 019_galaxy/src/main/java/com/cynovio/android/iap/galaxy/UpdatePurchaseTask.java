/*
 * Turns a Galaxy store purchase result into a verified IapPurchase. call() checks in order that
 * the store result is not a failure, that a purchase is present and that the user id is not empty,
 * and then hands off to updatePurchase. If a reserved payload can be parsed from the purchase,
 * that payload is verified with VerifyAppPurchaseTask. Otherwise a non-reserved payload is built
 * from the product and its product details and verified with VerifyUserPurchaseTask. Failures
 * found here are logged under "UPDATE_PURCHASES" before they are thrown. Failures from the
 * verification tasks are only logged locally, because those tasks report their own.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.TextUtil;

/**
 * Task for updating purchases.
 */
class UpdatePurchaseTask extends IapTask<IapPurchase> {

    private static final String TAG = "UpdatePurchaseTask";

    /**
     * Shared with both verification tasks and used for the product queries and all IapLogger
     * calls.
     */
    @NonNull
    private final GalaxyIapHelper iapServiceHelper;

    /**
     * May be null at construction, but call() rejects a null or empty value before any query or
     * verification runs.
     */
    @Nullable
    private final String userId;

    /**
     * The store outcome is checked first, so a failed result never reaches the purchase handling.
     */
    @NonNull
    private final com.cynovio.android.iap.galaxy.client.GalaxyStoreResult result;

    /**
     * Attached to every error report made through reportError, even when it is null.
     */
    @Nullable
    private final com.cynovio.android.iap.galaxy.client.PurchaseData purchase;

    UpdatePurchaseTask(@NonNull GalaxyIapHelper iapServiceHelper, @Nullable String userId,
                       @NonNull com.cynovio.android.iap.galaxy.client.GalaxyStoreResult result,
                       @Nullable com.cynovio.android.iap.galaxy.client.PurchaseData purchase) {
        this.iapServiceHelper = iapServiceHelper;
        this.userId = userId;
        this.result = result;
        this.purchase = purchase;
    }

    /**
     * Passes only when the result is a success. A failure is reported and thrown as an
     * IapException built from it, so call() stops before any purchase handling.
     */
    private void checkResult(@NonNull com.cynovio.android.iap.galaxy.client.GalaxyStoreResult result) throws IapException {
        if (!result.isFailure()) {
            return;
        }

        // The same converted result is both logged and thrown, so the caller sees the code that
        // was reported.
        reportError(GalaxyResultConverter.toIapResult(result));
        throw new IapException(GalaxyResultConverter.toIapResult(result));
    }

    @NonNull
    private IapPurchase updatePurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                                       @NonNull String userId) throws IapException {
        // Verify with the developer payload stored in the purchase, if present.
        ReservedPurchasePayload appDeveloperPayload = IapDataFactory.parsePurchase(purchase);
        // A null return means the purchase has no parseable reserved payload, and control falls
        // through to building one.
        if (appDeveloperPayload != null) {
            return verifyPurchase(purchase, userId, appDeveloperPayload);
        }

        IapLog.i(TAG, "DeveloperPayload of purchase is null.");

        // createProduct below embeds this.userId in the payload, so an empty id is reported as
        // USER_ID_NOT_REGISTERED and not used.
        if (TextUtil.isEmpty(this.userId)) {
            IapLog.i(TAG, "User id is null or empty.");

            IapResult result = IapResults.USER_ID_NOT_REGISTERED;

            reportError(result);
            throw new IapException(result);
        }

        // Build a developer payload from the product information of the purchased item.
        IapProduct product = queryProduct(purchase.getProductId());
        // The product type comes from the first query, so both queries must run in this order, and
        // a failure in either stops the update.
        com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetail =
                queryProductDetails(product.getProductType(), purchase.getProductId());
        // The static NonReservedPurchasePayload type selects the verifyPurchase overload that runs
        // VerifyUserPurchaseTask.
        NonReservedPurchasePayload appUserDeveloperPayload = IapDataFactory.createProduct(product, productDetail, this.userId);
        return verifyPurchase(purchase, userId, appUserDeveloperPayload);
    }

    @NonNull
    private IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            // A query failure is reported with the current purchase attached and then rethrown
            // unchanged.
            return iapServiceHelper.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);

            reportError(e);
            throw e;
        }
    }

    @NonNull
    private com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct queryProductDetails(@NonNull String productType,
                                                                             @NonNull String productId)
            throws IapException {
        try {
            return iapServiceHelper.getGalaxyProductDetails(productType, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);

            reportError(e);
            throw e;
        }
    }

    /**
     * Failures are only logged here, since VerifyPurchaseTask reports every exception it throws
     * under its own action names.
     */
    @NonNull
    private IapPurchase verifyPurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                                       @NonNull String userId,
                                       @NonNull ReservedPurchasePayload developerPayload) throws IapException {
        try {
            return new VerifyAppPurchaseTask(
                    iapServiceHelper, purchase, userId, developerPayload).call();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    @NonNull
    private IapPurchase verifyPurchase(@NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                                       @NonNull String userId,
                                       @NonNull NonReservedPurchasePayload developerPayload) throws IapException {
        try {
            return new VerifyUserPurchaseTask(
                    iapServiceHelper, purchase, userId, developerPayload).call();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * A plain progress entry, without a result or a purchase.
     */
    private void reportMessage(@NonNull String message) {
        IapLogger.log(iapServiceHelper, "UPDATE_PURCHASES", message, userId);
    }

    private void reportError(@NonNull IapResult result) {
        reportError(new IapException(result));
    }

    private void reportError(@NonNull IapException e) {
        reportError(e, purchase);
    }

    /**
     * A null exception message becomes "", so the logger always receives a string.
     */
    private void reportError(@NonNull IapException exception,
                             @Nullable com.cynovio.android.iap.galaxy.client.PurchaseData purchase) {
        String message = (exception.getMessage() == null) ? "" : exception.getMessage();
        IapLogger.log(iapServiceHelper, "UPDATE_PURCHASES",
                message, userId, exception.getResult(), purchase);
    }

    @NonNull
    @Override
    public IapPurchase call() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task.\nuserId: " + userId + "\nresult: " + result);

        // Logged before any check, so even a rejected call leaves an "UPDATE_PURCHASES" entry.
        reportMessage("Update purchase (responseCode: " + result + ").");

        // Result check.
        checkResult(result);

        // Purchase null check.
        if (purchase == null) {
            // A missing purchase is reported as DEVELOPER_ERROR, which is kept apart from store
            // failures that are converted from the result.
            IapException exception = new IapException(IapResult.DEVELOPER_ERROR, "Purchase cannot be null.");

            reportError(exception);
            throw exception;
        }

        // Check user id.
        if (TextUtil.isEmpty(userId)) {
            IapLog.i(TAG, "User id is null or empty.");

            IapException exception = new IapException(IapResult.DEVELOPER_ERROR, "User id is null or empty.");

            reportError(exception);
            throw exception;
        }

        // Execute purchase update task.
        IapPurchase result = updatePurchase(purchase, userId);
        // Reached only after verification, the status change and any consumption inside the
        // verification task have finished.
        IapLog.d(TAG, "Purchases updating task finished: " + result);
        return result;
    }
}
