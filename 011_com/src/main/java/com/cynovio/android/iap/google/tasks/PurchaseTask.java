package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditParams;
import com.cynovio.android.iap.google.legacy.PayloadParser;
import com.cynovio.android.iap.google.payloads.PurchasePayload;
import com.cynovio.android.iap.google.payloads.PurchasePayloadParser;
import com.cynovio.android.iap.google.payloads.ReservedPurchasePayload;
import com.cynovio.android.iap.google.payloads.UnreservedPurchasePayload;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.TransactionFactory;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

import iap.helper.PurchaseHelper;

/**
 * The base task for processing purchases.
 *
 */
abstract class PurchaseTask<T> extends GoogleIapTask<T> {

    PurchaseTask(@NonNull GoogleIapClient iapClient, @NonNull String actionName,
                 @Nullable IapAccount account) {
        super(iapClient, actionName, account);
    }

    @VisibleForTesting
    PurchaseTask(@NonNull GoogleIapClient iapClient, @NonNull String actionName,
                 @Nullable IapAccount account,
                 @NonNull AuditLogger auditLogger) {
        super(iapClient, actionName, account, auditLogger);
    }

    /**
     * Only a purchase for which PurchaseHelper.isPurchased is true passes. Any other is audited
     * and thrown as PURCHASE_PENDING, so processPurchase stops before acknowledging.
     */
    private void ensureNotPending(@NonNull Purchase purchase) throws IapException {
        if (PurchaseHelper.isPurchased(purchase)) {
            return;
        }

        IapException exception = IapExceptions.PURCHASE_PENDING;
        logAuditExceptionWithParams("PROCESS_PURCHASE", exception,
                AuditParams.builder()
                        .setBillingPurchase(purchase)
                        .build());
        throw exception;
    }

    @WorkerThread
    @NonNull IapPurchase processPurchase(@NonNull Purchase rawPurchase,
                                         @Nullable Transaction transaction) throws IapException {
        // Resolve transaction as a priority.
        if (transaction == null) {
            // A caller that already has the transaction skips resolution, which may otherwise need
            // a product-details query.
            transaction = resolveTransaction(rawPurchase);
        }

        String productType = transaction.getProductType();
        // Case-insensitive, so consumable or Consumable also match. Every other type counts as
        // non-consumable and is never consumed here.
        boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        // Ensure productType is not unknown.
        checkProductTypeSupported(productType);

        // Ensure that purchase is not pending.
        ensureNotPending(rawPurchase);

        // Acknowledge the purchase if it is not acknowledged yet.
        if (!rawPurchase.isAcknowledged()) {
            // An acknowledgement failure is swallowed, and processing continues to verification.
            try {
                acknowledgePurchase(rawPurchase);
            } catch (IapException ignore) {
                // If acknowledgement failed, purchase processing is not affected.
            }
        }

        IapPurchase iapPurchase;
        // Verify purchase
        try {
            iapPurchase = verifyPurchase(rawPurchase, transaction);
        } catch (IapException e) {
            // Consume a consumable whose verification failed with code 105 or 106.
            int errorCode = e.getResult().getCode();
            // Error code 105 or 106 on a consumable consumes the purchase before the original
            // exception is rethrown. Other codes, and non-consumables, leave the purchase
            // unconsumed. If consumePurchase itself throws, its exception propagates instead.
            if ((errorCode == 105 ||
                    errorCode == 106)
                    && isConsumable) {
                consumePurchase(rawPurchase);
            }
            throw e;
        }

        // Do not consume subscriptions.
        if (isConsumable) {
            // Complete the purchase verification.
            completePurchaseVerification(iapPurchase);

            // Consume purchase client-side.
            consumePurchase(rawPurchase);
        }

        // For a consumable, the returned purchase has already gone through completion and then
        // client-side consumption, in that order.
        return iapPurchase;
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull Transaction resolveTransaction(@NonNull Purchase rawPurchase) throws IapException {
        // Transaction resolution order.
        // 1. Obfuscation account IDs of the purchase.
        // 2. Developer payload of the purchase.
        // 3. Query product details of the purchase.
        Transaction transaction = createTransactionFromAccountIds(rawPurchase);

        // Read transaction details from the developer payload.
        if (transaction == null) {
            // A payload that is neither reserved nor unreserved makes
            // verifyPurchaseWithTransaction return null, which falls through to the
            // product-details step.
            PurchasePayload developerPayload = resolveDeveloperPayload(rawPurchase);
            if (developerPayload != null) {
                transaction = verifyPurchaseWithTransaction(rawPurchase, developerPayload);
            }
        }

        // If no transaction is resolved yet, build it from the product details.
        if (transaction == null) {
            // This fallback costs a product-details query and uses the task's own required
            // account, not an ID stored with the purchase.
            IapProductDetails productDetails = queryProductDetails(getProductIdFromPurchase(rawPurchase));
            transaction = createTransactionFromProductDetails(productDetails);
        }

        return transaction;
    }

    @VisibleForTesting
    @Nullable ReservedTransaction createTransactionFromAccountIds(@NonNull Purchase rawPurchase) throws IapException {
        AccountIdentifiers accountIds = rawPurchase.getAccountIdentifiers();
        // A purchase without account identifiers, or with either ID empty, falls through to the
        // developer payload.
        if (accountIds == null) {
            return null;
        }

        String obfuscatedAccountId = accountIds.getObfuscatedAccountId();
        String obfuscatedProfileId = accountIds.getObfuscatedProfileId();

        // Cannot resolve the transaction if any ID is missing.
        if (TextUtil.isEmpty(obfuscatedAccountId) || TextUtil.isEmpty(obfuscatedProfileId)) {
            return null;
        }

        IapProfile profile;
        try {
            // A profile ID that is not valid Base64 or JSON is audited and treated like a missing
            // ID, so resolution continues with the payload.
            profile = IapProfile.fromBase64(obfuscatedProfileId);
        } catch (JSONException | IllegalArgumentException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            logAuditExceptionWithParams("PROCESS_PURCHASE", exception,
                    AuditParams.builder()
                            .setBillingPurchase(rawPurchase)
                            .build());
            return null;
        }

        String productId = getProductIdFromPurchase(rawPurchase);
        return TransactionFactory.reservedTransactionBuilder(profile)
                .setProductId(productId)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
    }

    @VisibleForTesting
    @Nullable Transaction verifyPurchaseWithTransaction(@NonNull Purchase rawPurchase,
                                                        @NonNull PurchasePayload developerPayload) throws IapException {
        // Dispatches on the payload's runtime class; any other subclass yields null.
        if (developerPayload instanceof ReservedPurchasePayload) {
            return createReservedTransaction(rawPurchase, (ReservedPurchasePayload) developerPayload);
        } else if (developerPayload instanceof UnreservedPurchasePayload) {
            return verifyPurchaseWithTransactionDetails(rawPurchase, (UnreservedPurchasePayload) developerPayload);
        }
        return null;
    }

    @VisibleForTesting
    @NonNull ReservedTransaction createReservedTransaction(@NonNull Purchase rawPurchase,
                                                           @NonNull ReservedPurchasePayload developerPayload) throws IapException {
        IapProfile profile;
        try {
            // Rebuilds the profile from the payload's product type and payment sequence. Unlike
            // the account-ID path, a parse failure here is thrown rather than skipped.
            profile = IapProfile.builder()
                    .setProductType(developerPayload.getProductType())
                    .setPaymentSeq(developerPayload.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            logAuditExceptionWithParams("PROCESS_PURCHASE", exception,
                    AuditParams.builder()
                            .setBillingPurchase(rawPurchase)
                            .build());
            throw exception;
        }

        String productId = getProductIdFromPurchase(rawPurchase);
        IapAccount account = IapAccount.create(developerPayload.getUserId());
        return TransactionFactory.reservedTransactionBuilder(profile)
                .setProductId(productId)
                .setObfuscatedAccountId(account.getObfuscatedAccountId())
                .build();
    }

    @VisibleForTesting
    @NonNull UnreservedTransaction verifyPurchaseWithTransactionDetails(@NonNull Purchase rawPurchase,
                                                                        @NonNull UnreservedPurchasePayload developerPayload)
            throws IapException {
        String productId = getProductIdFromPurchase(rawPurchase);

        // The transaction takes the price stored in the payload, not a freshly queried store
        // price.
        return TransactionFactory.unreservedTransactionBuilder(IapAccount.create(developerPayload.getUserId()))
                .setProductType(developerPayload.getProductType())
                .setProductId(productId)
                .setPriceAmountMicros(developerPayload.getPriceAmountMicros())
                .setPriceCurrencyCode(developerPayload.getPriceCurrencyCode())
                .build();
    }

    @VisibleForTesting
    @NonNull UnreservedTransaction createTransactionFromProductDetails(@NonNull IapProductDetails productDetails) throws IapException {
        // The account comes from getRequiredAccount; product type, ID and price all come from the
        // queried details.
        return TransactionFactory.unreservedTransactionBuilder(getRequiredAccount())
                .setProductType(productDetails.getProductType())
                .setProductId(productDetails.getProductId())
                .setPriceAmountMicros(productDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .build();
    }

    @VisibleForTesting
    @WorkerThread
    @Nullable PurchasePayload resolveDeveloperPayload(@NonNull Purchase rawPurchase) throws IapException {
        // Find developer payload from the current format. (A reserved or an unreserved purchase)
        PurchasePayload developerPayload = PurchasePayloadParser.parse(rawPurchase);
        if (developerPayload != null) {
            return developerPayload;
        }

        // Find developer payload from the legacy format.
        developerPayload = PayloadParser.parsePayload(rawPurchase);
        if (developerPayload != null) {
            return developerPayload;
        }

        // Build the developer payload with the price from the product details.
        IapProductDetails productDetails = queryProductDetails(getProductIdFromPurchase(rawPurchase));
        // Last resort: the legacy parser is given the price and currency from a product-details
        // query, so this path costs a query.
        return PayloadParser.parsePayload(rawPurchase,
                productDetails.getPriceAmountMicros(),
                productDetails.getPriceCurrencyCode());
    }
}
