/*
 * Shared flow for verifying one store purchase against a developer payload. call() first rejects
 * payload types that isConsumableType does not accept. It then runs the subclass's fetchPurchase,
 * marks the verified purchase VERIFY_COMPLETED, and consumes it when the payload type is
 * CONSUMABLE. Subclasses only supply fetchPurchase; logging, the status change and consumption
 * happen here. Each step is reported through PurchaseLogger with the user ID and the purchase.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

/**
 * 구매 작업 확인을 위한 추상 클래스.
 *
 * @param <T> {@link PurchasePayload}의 서브클래스 유형.
 */
abstract class VerifyPurchaseTask<T extends PurchasePayload> extends IapTask<IapPurchase> {
    @NonNull
    private final OneStoreManager serviceHelper;
    @NonNull
    private final OneStorePurchase purchase;
    @NonNull
    private final String userId;
    @NonNull
    private final T developerPayload;

    private static final String LOG_TAG = "VerifyPurchaseTask";

    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param purchase         구매 객체
     * @param userId           사용자 아이디
     * @param developerPayload 구매에 연결된 개발자 페이로드.
     */
    VerifyPurchaseTask(@NonNull OneStoreManager iapServiceHelper, @NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull T developerPayload) {
        this.serviceHelper = iapServiceHelper;
        this.purchase = purchase;
        this.userId = userId;
        this.developerPayload = developerPayload;
    }

    /**
     * Runs before any store call, so unsupported payload types never reach verification.
     */
    private void verifyProductType() throws IapException {
        // Check that the product type of the payload is supported.
        final String productType = developerPayload.getProductType();
        if (!OneStoreManager.isConsumableType(productType)) {
            final IapException error = IapExceptions.newProductTypeNotSupported(productType);
            reportFailure("VERIFY_PURCHASE", error);
            throw error;
        }
    }

    @NonNull
    private IapPurchase verifyPurchase() throws IapException {
        try {
            // Delegates to the subclass, which is handed the fields as arguments.
            final IapPurchase verifiedPurchase = fetchPurchase(serviceHelper, purchase, userId, developerPayload);
            IapLog.d(LOG_TAG, "Purchase verification was successful: " + verifiedPurchase);
            reportEvent("VERIFY_PURCHASE", "Purchase verification was successful.");
            return verifiedPurchase;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to verify purchase: " + e);
            reportFailure("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    /**
     * Uses the access token of the verified purchase returned by fetchPurchase, not the original
     * store purchase.
     */
    private void completePurchase(@NonNull IapPurchase purchase) throws IapException {
        try {
            serviceHelper.changePurchaseStatus(purchase.getAccessToken(), "VERIFY_COMPLETED");
            IapLog.d(LOG_TAG, "Purchase status changing was successful: " + purchase.getProductId());
            reportEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");

        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to change purchase status: " + e);
            reportFailure("CHANGE_PURCHASE_STATUS", e);

            // Code 104 is still logged as a failure above, but it is swallowed, so call() goes on
            // to consumption.
            if (e.getResult().getCode() == 104) {
                // Result code 104 is not treated as a failure.

            } else {
                throw e;
            }
        }
    }

    private void consumeIfConsumable() {
        // The comparison ignores case. A consumption failure is logged and swallowed, so call()
        // still returns the verified purchase.
        if ("CONSUMABLE".equalsIgnoreCase(developerPayload.getProductType())) {
            try {
                serviceHelper.consumePurchase(purchase);
                IapLog.d(LOG_TAG, "Purchase consumption was successful: " + purchase.getProductId());
                reportEvent("CHANGE_PURCHASE_STATUS", "Purchase consumption was successful.");

            } catch (IapException e) {
                IapLog.e(LOG_TAG, "Failed to consume purchase: " + e);
                reportFailure("CONSUME_PURCHASE", e);
            }
        }
    }

    private void reportEvent(@NonNull String action, @NonNull String message) {
        PurchaseLogger.log(serviceHelper, action, message, userId, purchase);
    }

    private void reportFailure(@NonNull String action, @NonNull IapException e) {
        PurchaseLogger.log(serviceHelper, action, e.getMessage(), userId, e.getResult(), purchase);
    }

    /**
     * Must perform the payload-specific checks and the store verification, and return the verified
     * purchase or throw.
     */
    @NonNull
    abstract IapPurchase fetchPurchase(@NonNull OneStoreManager iapServiceHelper, @NonNull OneStorePurchase purchase,
                                       @NonNull String userId, @NonNull T developerPayload) throws IapException;

    @NonNull
    @Override
    public IapPurchase call() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchase verification task." +
                "\npurchase: " + purchase +
                "\ndeveloperPayload: " + developerPayload);

        // Make sure the product type is supported.
        verifyProductType();

        // Verify the purchase status of product.
        final IapPurchase verifiedPurchase;
        try {
            verifiedPurchase = verifyPurchase();
        } catch (IapException e) {
            // On result codes 105 and 106, a consumable purchase is still consumed.
            final int errorResponseCode = e.getResult().getCode();
            // Code 105 or 106 triggers a consumption attempt before rethrowing. Any other code,
            // such as the 6 thrown on a user mismatch, is rethrown without consuming.
            if (errorResponseCode == 105 || errorResponseCode == 106) {
                consumeIfConsumable();
            }
            throw e;
        }

        // Change the purchase status of product.
        completePurchase(verifiedPurchase);

        // Check whether the purchased item is a consumable product.
        consumeIfConsumable();

        // The purchase verification task finished.
        IapLog.d(LOG_TAG, "Purchase verification task finished.");

        return verifiedPurchase;
    }
}
