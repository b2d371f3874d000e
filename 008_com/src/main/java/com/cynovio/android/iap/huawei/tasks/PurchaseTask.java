/*
 * Shared purchase processing for tasks that handle store purchases. processPurchase takes a signed
 * purchase and an optional transaction, and builds the transaction when it is missing. It then
 * checks the product type and that the purchase still counts as purchased, and verifies it.
 * Consumable products then have their status changed and are consumed. When no transaction is
 * given, buildTransaction first tries to derive one from the purchase itself and falls back to the
 * product's store details. Refunded or canceled purchases are audited and rejected before
 * verification runs.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.huawei.audit.AuditParams;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;
import com.cynovio.android.iap.huawei.transaction.BaseTransaction;
import com.cynovio.android.iap.huawei.transaction.ProductTransaction;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

import helper.ProductHelper;

/**
 * Abstract class for purchase operation task.
 */
abstract class PurchaseTask<T> extends AbstractHuaweiIapTask<T> {

    PurchaseTask(@NonNull HuaweiIapClient iapClient, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    @VisibleForTesting
    PurchaseTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger, @NonNull String taskName, @Nullable String userId) {
        super(iapClient, iapAuditLogger, taskName, userId);
    }

    /**
     * Builds a transaction for a purchase that came without one. It first derives one from the
     * purchase itself. If that gives null or hits a Base64, JSON or hash error, it falls back to
     * the product's queried store details.
     */
    @NonNull
    private BaseTransaction buildTransaction(@NonNull SignedPurchase purchase) throws IapException {
        // The product lookup sits outside the try, so an IapException from it propagates instead
        // of triggering the fallback below.
        IapProduct product = queryProduct(purchase.getProductId());
        try {
            BaseTransaction transaction = ProductHelper.toTransaction(getAppKey(), product.getProductType(), purchase);
            if (transaction != null) {
                return transaction;
            }
        } catch (JSONException | NoSuchAlgorithmException | IllegalArgumentException e) {
            // ignore
        }

        // Fallback path: the transaction gets only type, id, price and currency from store details
        // plus the user id. requireUserId is called only on this path.
        IapProductDetails productDetails = ProductHelper.toProductDetails(product, queryProductDetailsOf(product));
        return createTransactionFromDetails(productDetails, requireUserId());
    }

    @NonNull
    private static BaseTransaction createTransactionFromDetails(@NonNull IapProductDetails productDetails, @NonNull String userId) {
        return ProductTransaction.builder()
                .setProductType(productDetails.getProductType())
                .setProductId(productDetails.getProductId())
                .setPriceAmountMicros(productDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .setUserId(userId)
                .build();
    }

    /**
     * Returns quietly when ProductHelper reports the purchase as purchased. Otherwise it audits
     * the receipt under PROCESS_PURCHASE and throws, so verification never runs for that purchase.
     */
    private void verifyNotRefunded(@NonNull SignedPurchase purchase) throws IapException {
        if (ProductHelper.isPurchased(purchase)) {
            return;
        }

        IapException error = IapExceptions.newError("Purchase has been refunded or canceled.");
        recordExceptionWithParams("PROCESS_PURCHASE", error, AuditParams.builder()
                .setReceipt(purchase)
                .build());
        throw error;
    }

    /**
     * Verifies a purchase and consumes it if it is consumable.
     */
    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull SignedPurchase purchase,
                                @Nullable BaseTransaction transaction) throws IapException {

        if (transaction == null) {
            transaction = buildTransaction(purchase);
        }

        String productType = transaction.getProductType();
        // The match ignores case, so "consumable" and "CONSUMABLE" both take the consume path.
        boolean consumable = "CONSUMABLE".equalsIgnoreCase(productType);

        // Both checks run before verification, so an unsupported type or a refunded purchase is
        // rejected before verifyPurchase is called.
        checkProductType(productType);
        verifyNotRefunded(purchase);

        IapPurchase iapPurchase;
        try {
            iapPurchase = verifyPurchase(purchase, transaction);
        } catch (IapException error) {
            // For a consumable, a verification error with code 105 or 106 still consumes the
            // purchase before the error is rethrown. Any other code, or a non-consumable, leaves
            // the purchase unconsumed. For example, a consumable failing with 105 is consumed, and
            // then the same error propagates.
            int code = error.getResult().getCode();
            if ((code == 105 || code == 106) && consumable) {
                consumePurchase(purchase);
            }
            throw error;
        }

        // The status change comes before consumption. Non-consumable purchases are returned
        // verified, but neither changed nor consumed.
        if (consumable) {
            changePurchaseStatus(iapPurchase);
            consumePurchase(purchase);
        }

        return iapPurchase;
    }
}
