/*
 * Turns an Amazon receipt into a verified IapPurchase for subclasses. processReceipt builds an
 * AmazonPurchase from the receipt and user data and looks up product details. It then picks the
 * transaction to verify against: a stored purchase status first; then a reservation found by
 * receipt ID, the latest reservation, or one found by purchase flow key; and finally an unreserved
 * transaction priced from product details. Every branch ends in processPurchaseTransaction, which
 * verifies the purchase, consumes consumables and records each status step under the receipt ID. A
 * reservation that gets used is removed before that final call, so it cannot match again.
 */
package com.cynovio.android.iap.amazon.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.PurchaseStatus;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;
import com.cynovio.android.iap.amazon.transaction.BaseTransaction;
import com.cynovio.android.iap.amazon.transaction.PurchaseTransaction;
import com.cynovio.android.iap.amazon.transaction.UnreservedTransaction;
import com.cynovio.android.iap.amazon.util.AmazonIapHelper;

/**
 * Abstract task for processing a new purchase.
 *
 * @param <T> Return Value type
 */
abstract class PurchaseProcessingTask<T> extends AmazonIapTask<T> {
    PurchaseProcessingTask(@NonNull AmazonIapClient iapClient,
                           @NonNull String taskName,
                           @Nullable String userId) {
        super(iapClient, taskName, userId);
    }

    PurchaseProcessingTask(@NonNull AmazonIapClient iapClient,
                           @NonNull String taskName,
                           @Nullable String userId,
                           @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, taskName, userId, iapAuditLogger);
    }

    /**
     * Verifies a purchase against its transaction, consumes it if it is consumable, then clears
     * the receipt's purchase status. The receipt's status goes to VERIFIED, and for consumables on to
     * CHANGED_STATUS and then CONSUMED.
     */
    @WorkerThread
    @NonNull
    IapPurchase processPurchaseTransaction(@NonNull AmazonIapClient.AmazonPurchase amazonPurchase,
                                           @NonNull BaseTransaction transaction) throws IapException {
        // Check consumable product
        final String skuType = transaction.getProductType();
        // The comparison ignores case, so a type such as "consumable" also selects the consume
        // steps below and the consume-on-failure path.
        final boolean isConsumablePurchase = "CONSUMABLE".equalsIgnoreCase(skuType);
        // Runs before any status write, so if it throws, nothing is verified, consumed or recorded
        // for this receipt.
        checkProductType(skuType);

        // Verify transaction
        final IapPurchase purchase;
        try {
            purchase = verifyPurchase(amazonPurchase, transaction);
            // It sits inside the try, so an IapException from this status write is also caught
            // below and handled like a failed verification.
            updatePurchaseStatus(amazonPurchase.getReceiptId(), "VERIFIED");
        } catch (IapException e) {
            // For result codes 105 and 106 on a consumable product, consume the purchase before
            // rethrowing the exception.
            final int code = e.getResult().getCode();
            // The purchase is consumed even though verification failed. The purchase status stays in
            // place, because removePurchaseStatus is not reached.
            if ((code == 105 || code == 106)
                    && isConsumablePurchase) {
                consumePurchase(amazonPurchase);
                updatePurchaseStatus(amazonPurchase.getReceiptId(), "CONSUMED");
            }
            // Rethrown for every code, 105 and 106 included, so a caller never receives a purchase
            // from a failed verification.
            throw e;
        }

        // Consume purchase if its product type is consumable. Then clear the purchase status and
        // return purchase.
        if (isConsumablePurchase) {
            // The status change comes before consume, and both come before removePurchaseStatus. If either
            // throws, the status stays.
            changePurchaseStatusToVerified(purchase);
            updatePurchaseStatus(amazonPurchase.getReceiptId(), "CHANGED_STATUS");

            // Consume purchase
            consumePurchase(amazonPurchase);
            updatePurchaseStatus(amazonPurchase.getReceiptId(), "CONSUMED");
        }

        // Reached only when every step above succeeded. For a non-consumable, the status goes from
        // VERIFIED straight to removal.
        removePurchaseStatus(amazonPurchase.getReceiptId());
        return purchase;
    }

    @WorkerThread
    @NonNull
    IapPurchase processReceipt(@NonNull Receipt receipt,
                               @NonNull UserData userData) throws IapException {
        // The purchase date goes in as epoch milliseconds from Receipt.getPurchaseDate, and the
        // receipt's JSON form travels with the user ID and marketplace.
        final AmazonIapClient.AmazonPurchase amazonPurchase = AmazonIapHelper.createPurchase(
                userData.getUserId(),
                userData.getMarketplace(),
                receipt.getSku(),
                receipt.getReceiptId(),
                receipt.getPurchaseDate().getTime(),
                receipt.toJSON());
        // Every branch below needs these details: the status branch for type and ID, the
        // reservation lookups for the product type, and the unreserved branch for the price
        // fields.
        final IapProductDetails productDetails = queryProductDetails(amazonPurchase.getProductId());
        final PurchaseStatus purchaseStatus = getPurchaseStatus(receipt.getReceiptId());

        // A status still stored here means earlier processing of this receipt did not reach
        // removePurchaseStatus, for example after a throw following VERIFIED. Its payment sequence
        // is then reused.
        if (purchaseStatus != null) { // Reuse previous transaction info
            // Removed before processing, so this reservation stays gone even if
            // processPurchaseTransaction throws below.
            removeReservation(purchaseStatus.getPaymentSeq());
            final PurchaseTransaction transaction =
                    buildPurchaseTransaction(purchaseStatus, productDetails);
            return processPurchaseTransaction(amazonPurchase, transaction);
        }

        // The lookups run in this order and stop at the first hit: by receipt ID, then the latest
        // reservation for this receipt and user, then by purchase flow key.
        IapReservation selectedReservation =
                getReservationByReceiptId(receipt.getReceiptId(), productDetails.getProductType());
        if (selectedReservation == null) {
            selectedReservation = getLatestReservation(receipt, userData);
        }
        if (selectedReservation == null) {
            selectedReservation = getReservationByPurchaseFlowKey(receipt,
                    userData,
                    productDetails.getProductType());
        }
        if (selectedReservation != null) {
            final PurchaseTransaction transaction = buildReservationTransaction(selectedReservation);
            // The reservation is removed only after this check passes. If it throws, the
            // reservation stays for a later attempt.
            verifyReservedPurchase(amazonPurchase, transaction);
            removeReservation(selectedReservation.getPaymentSeq());
            return processPurchaseTransaction(amazonPurchase, transaction);
        } else {
            // With no reservation, the transaction has no payment sequence. It carries the
            // product's price in micros and its currency code instead.
            final UnreservedTransaction transaction = buildUnreservedTransaction(productDetails);
            return processPurchaseTransaction(amazonPurchase, transaction);
        }
    }

    /**
     * Resolves the IapProduct by ID, fetches its Amazon Product, and combines the two. An
     * IapException from either query propagates to processReceipt.
     */
    @WorkerThread
    @NonNull
    IapProductDetails queryProductDetails(@NonNull String productId) throws IapException {
        final IapProduct product = queryProduct(productId);
        final Product amazonProduct = queryProductDetails(product);
        return toProductDetails(product, amazonProduct);
    }

    /**
     * Product type and ID come from the current product details, and only the payment sequence
     * comes from the stored status.
     */
    @NonNull
    PurchaseTransaction buildPurchaseTransaction(@NonNull PurchaseStatus purchaseStatus,
                                                   @NonNull IapProductDetails productDetails) {
        return PurchaseTransaction.builder()
                .setProductType(productDetails.getProductType())
                .setProductId(productDetails.getProductId())
                .setPaymentSeq(purchaseStatus.getPaymentSeq())
                .build();
    }

    /**
     * Type, ID and payment sequence all come from the reservation chosen in processReceipt.
     */
    @NonNull
    PurchaseTransaction buildReservationTransaction(@NonNull IapReservation reservation) {
        return PurchaseTransaction.builder()
                .setProductType(reservation.getProductType())
                .setProductId(reservation.getProductId())
                .setPaymentSeq(reservation.getPaymentSeq())
                .build();
    }

    /**
     * Type, ID, price micros and currency code all come from the current product details.
     */
    @NonNull
    UnreservedTransaction buildUnreservedTransaction(@NonNull IapProductDetails productDetails) {
        return UnreservedTransaction.builder()
                .setProductType(productDetails.getProductType())
                .setProductId(productDetails.getProductId())
                .setPriceAmountMicros(productDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .build();
    }
}
