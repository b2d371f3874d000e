/*
 * Verifies one purchase against its developer payload and then completes it. call() runs four
 * steps in a fixed order: it checks the product type, runs the subclass verify(), sets the
 * purchase status to "VERIFY_COMPLETED" and consumes the purchase when its type is CONSUMABLE.
 * Every step reports success or failure through IapLogger with its action name, the user id and
 * the store purchase. Subclasses supply only verify(), which receives the values given to the
 * constructor.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapTask;

/**
 * Default purchase verification task.
 */
abstract class VerifyPurchaseTask<T extends ProductTypeData> extends IapTask<IapPurchase> {

    private static final String TAG = "VerifyPurchaseTask";

    @NonNull
    private final GalaxyIapHelper iapServiceHelper;

    @NonNull
    private final com.cynovio.android.iap.galaxy.client.PurchaseData purchase;

    /**
     * Its product type decides both whether verification is allowed and whether consumption
     * happens.
     */
    @NonNull
    private final T developerPayload;

    @NonNull
    private final String userId;

    VerifyPurchaseTask(@NonNull GalaxyIapHelper iapServiceHelper,
                       @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                       @NonNull String userId,
                       @NonNull T developerPayload) {
        this.iapServiceHelper = iapServiceHelper;
        this.purchase = purchase;
        this.userId = userId;
        this.developerPayload = developerPayload;
    }

    /**
     * Subclass contract: throw IapException on mismatch. verifyPurchase reports the exception, and
     * call() uses its result code to decide on consumption.
     */
    @NonNull
    abstract IapPurchase verify(@NonNull GalaxyIapHelper iapServiceHelper,
                                @NonNull com.cynovio.android.iap.galaxy.client.PurchaseData purchase,
                                @NonNull String userId, @NonNull T developerPayload)
            throws IapException;

    private void validateProductType() throws IapException {
        // Only supported product types can be verified.
        String productType = developerPayload.getProductType();
        // Only types accepted by isConsumableType go on. Any other type is reported and thrown
        // before verify() runs.
        if (GalaxyIapHelper.isConsumableType(productType)) {
            return;
        }

        IapException exception = IapExceptions.newProductTypeNotSupported(productType);

        reportError("VERIFY_PURCHASE", exception);
        throw exception;
    }

    /**
     * Wraps verify() so that both outcomes are reported under "VERIFY_PURCHASE".
     */
    @NonNull
    private IapPurchase verifyPurchase() throws IapException {
        try {
            IapPurchase result = verify(iapServiceHelper, purchase, userId, developerPayload);
            IapLog.d(TAG, "Purchase verification was successful: " + result);

            report("VERIFY_PURCHASE", "Purchase verification was successful.");
            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);

            reportError("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    /**
     * Takes the access token from the verified IapPurchase, so it can only run after verification
     * succeeds.
     */
    private void changeStatus(IapPurchase purchase) throws IapException {
        try {
            iapServiceHelper.changePurchaseStatus(purchase.getAccessToken(),
                    "VERIFY_COMPLETED");
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());

            report("CHANGE_PURCHASE_STATUS",
                    "Purchase status changing was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);

            reportError("CHANGE_PURCHASE_STATUS", e);

            // Result code 104 is not treated as a failure.
            if (e.getResult().getCode() == 104) {
                // Code 104 returns normally, so call() still goes on to consume, although the
                // error has already been reported.
                return;
            }
            throw e;
        }
    }

    private void consume() {
        // The match ignores case, so "consumable" also consumes. Other types are skipped without a
        // report.
        if ("CONSUMABLE".equalsIgnoreCase(developerPayload.getProductType())) {
            try {
                iapServiceHelper.consumePurchase(purchase);
                IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());

                report("CONSUME_PURCHASE",
                        "Purchase consumption was successful.");
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to consume purchase: " + e);

                // The failure is reported but swallowed, so consume() never throws and never hides
                // an earlier exception.
                reportError("CONSUME_PURCHASE", e);
            }
        }
    }

    private void report(@NonNull String action, @NonNull String message) {
        IapLogger.log(iapServiceHelper, action, message, userId, purchase);
    }

    private void reportError(@NonNull String action, @NonNull IapException exception) {
        String message = (exception.getMessage() == null) ? "" : exception.getMessage();
        IapLogger.log(iapServiceHelper, action, message, userId, exception.getResult(), purchase);
    }

    @NonNull
    @Override
    public IapPurchase call() throws IapException {
        IapLog.d(TAG, "Execute the purchase verification task." + "\npurchase: " + purchase +
                "\ndeveloperPayload: " + developerPayload);

        // Step 1. Validate the product type.
        validateProductType();

        // This local shadows the field. The field, which is the store PurchaseData, is still what
        // consume() and the reports use.
        IapPurchase purchase;

        // Step 2. Perform purchase verification.
        try {
            purchase = verifyPurchase();
        } catch (IapException e) {
            // Attempt to consume the purchase on result codes 105 and 106.
            int resultCode = e.getResult().getCode();
            // For codes 105 and 106 the purchase is consumed even though verification failed. Any
            // other failure code skips consumption.
            if (resultCode == 105 || resultCode == 106) {
                consume();
            }

            // The verification exception is rethrown unchanged, because consume() cannot replace
            // it.
            throw e;
        }

        // Step 3. Change the purchase status.
        changeStatus(purchase);

        // Step 4. Attempt to consume the purchase.
        consume();

        IapLog.d(TAG, "Purchase verification task finished.");
        // Returns the verified IapPurchase, not the store purchase held in the field.
        return purchase;
    }
}
