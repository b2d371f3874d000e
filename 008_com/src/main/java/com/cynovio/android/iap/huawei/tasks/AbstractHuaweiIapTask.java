package com.cynovio.android.iap.huawei.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.huawei.audit.AuditParams;
import com.cynovio.android.iap.huawei.billing.SignedPurchase;
import com.cynovio.android.iap.huawei.transaction.BaseTransaction;
import com.cynovio.android.iap.huawei.transaction.PaymentTransaction;
import com.cynovio.android.iap.huawei.transaction.ProductTransaction;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import helper.ProductHelper;

/**
 * Abstract IAP task.
 */
abstract class AbstractHuaweiIapTask<T> extends IapTask<T> {
    /**
     * Shared helpers for the Huawei tasks. Each helper wraps one client call, writes a debug log,
     * records an audit entry tagged with taskName and userId, and rethrows the same IapException
     * on failure so callers see the client's error unchanged.
     */
    private static final String TAG = "HuaweiIapTask";

    /**
     * May be null. Operations that need a user go through requireUserId, which fails and records
     * CHECK_USER_ID when this is null.
     */
    @Nullable
    private final String userId;

    @NonNull
    private final HuaweiIapClient iapClient;
    @NonNull
    private final AuditLogger iapAuditLogger;
    /**
     * First argument of every audit entry this task writes, so entries can be grouped per task.
     */
    @NonNull
    private final String taskName;

    /**
     * Accepts an injected audit logger; the other constructor builds one from the client.
     */
    AbstractHuaweiIapTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger,
            @NonNull String taskName, @Nullable String userId) {
        this.iapClient = iapClient;
        this.iapAuditLogger = iapAuditLogger;
        this.taskName = taskName;
        this.userId = userId;
    }

    AbstractHuaweiIapTask(@NonNull HuaweiIapClient iapClient, @NonNull String taskName, @Nullable String userId) {
        this(iapClient, AuditLogger.create(iapClient), taskName, userId);
    }

    /**
     * Get IAP user ID.
     *
     * @return IAP user ID
     */
    @Nullable
    private String getUserId() {
        return userId;
    }

    /**
     * Check if the product is activated or not.
     *
     * @param product Product info
     * @throws IapException The product is not activated.
     */
    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        // Audited with the product attached, unlike the type check, which records no params.
        if (!product.isActivated()) {
            IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
            recordExceptionWithParams("CHECK_PRODUCT", exception,
                    AuditParams.builder().setProduct(product).build());
            throw exception;
        }
    }

    /**
     * Reserves the purchase on the billing server. The user ID is required before anything is
     * sent, so a missing user fails as CHECK_USER_ID and no RESERVE_PURCHASE request is made.
     */
    @WorkerThread
    @NonNull
    private IapReservation reserveProduct(@NonNull IapProductDetails productDetails, @Nullable String developerPayload,
            @Nullable Map<String, String> extras) throws IapException {
        final String userId = requireUserId();

        try {
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(iapClient.getCountryCode())
                    .setExtras(extras)
                    .build();
            // The price is converted from micros by IapHelper, and the country code comes from the
            // client rather than from the product.
            IapReservation reservation = iapClient.requestReservation(params);
            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            recordAction("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    AuditParams.builder().setReservation(reservation).build());
            return reservation;
        } catch (IapException e) {
            // No reservation exists on failure, so the audit entry carries the product details
            // instead of a reservation.
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            recordExceptionWithParams("RESERVE_PURCHASE", e,
                    AuditParams.builder().setProduct(productDetails).build());
            throw e;
        }
    }

    /**
     * Verifies a purchase that was reserved first; the payment sequence from the transaction ties
     * the signed purchase to that reservation.
     */
    @WorkerThread
    @NonNull
    private IapPurchase verifyReservedPurchase(@NonNull SignedPurchase purchase,
            @NonNull PaymentTransaction transaction) throws IapException {
        // Built before the try so the success and failure entries carry the same purchase.
        final AuditParams auditParams = AuditParams.builder().setReceipt(purchase).build();
        try {
            ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                    .setProductId(purchase.getProductId())
                    .setPaymentSequence(transaction.getPaymentSeq())
                    .setPurchaseData(purchase.getPurchaseData())
                    .setPurchaseSignature(purchase.getSignatureData())
                    .build();
            // The server's verified purchase, which is returned in place of the signed input.
            IapPurchase verifiedPurchase = iapClient.verifyReservedPurchase(params);
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            recordAction("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams);
            return verifiedPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            recordExceptionWithParams("VERIFY_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Verifies a purchase that has no reservation. Price, currency and user ID come from the
     * transaction, not from this task, so it works even when the task's userId is null.
     */
    @WorkerThread
    @NonNull
    private IapPurchase verifyUnreservedPurchase(@NonNull SignedPurchase purchase,
            @NonNull ProductTransaction transaction) throws IapException {
        final AuditParams auditParams = AuditParams.builder().setReceipt(purchase).build();
        try {
            UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                    .setProductId(purchase.getProductId())
                    .setPurchaseData(purchase.getPurchaseData())
                    .setPurchaseSignature(purchase.getSignatureData())
                    .setPrice(IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()))
                    .setPriceCurrencyCode(transaction.getPriceCurrencyCode())
                    .setUserId(transaction.getUserId())
                    .setCountryCode(iapClient.getCountryCode())
                    .build();
            IapPurchase verifiedPurchase = iapClient.verifyUnreservedPurchase(params);
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            recordAction("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams);
            return verifiedPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            recordExceptionWithParams("VERIFY_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Audit entry without params. A null exception message is recorded as an empty string.
     */
    private void recordFailure(@NonNull String actionName, @NonNull IapException exception) {
        iapAuditLogger.error(taskName, actionName, TextUtil.emptyStringIfNull(exception.getMessage()), userId,
                exception);
    }

    /**
     * Check whether the product type is supported.
     *
     * @param productType Product type
     * @return true if the product type is supported. otherwise <tt>false</tt>
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return iapClient.isFeatureSupported(productType);
    }

    /**
     * Get supported product types.
     *
     * @return Array of supported product type
     */
    @NonNull
    String[] getSupportedProductTypes() {
        return iapClient.getSupportedProductTypes();
    }

    /**
     * Get application key.
     *
     * @return App key
     */
    @NonNull
    String getAppKey() {
        return iapClient.getAppKey();
    }

    /**
     * Return user ID or throw {@link IapException}
     *
     * @throws IapException User ID is not set.
     */
    @NonNull
    String requireUserId() throws IapException {
        // Each failing call records CHECK_USER_ID and throws the shared
        // IapExceptions.USER_ID_NOT_REGISTERED constant, not a new instance.
        if (userId != null) {
            return userId;
        }

        IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
        recordFailure("CHECK_USER_ID", exception);
        throw exception;
    }

    /**
     * Check that the user ID exists. throws {@link IapException} if the user ID does not exist.
     *
     * @throws IapException User ID is not set.
     */
    void checkUserId() throws IapException {
        // Same check as requireUserId; the returned ID is discarded.
        requireUserId();
    }

    /**
     * Check if the input product type can be supported by the SDK or not.
     *
     * @param productType Product type
     * @throws IapException input product type cannot be supported by the SDK.
     */
    void checkProductType(@NonNull String productType) throws IapException {
        // The audit entry carries no product params, only the exception.
        if (!isProductTypeSupported(productType)) {
            IapException exception = IapExceptions.newProductTypeNotSupported(productType);
            recordFailure("CHECK_PRODUCT", exception);
            throw exception;
        }
    }

    /**
     * Checks that the product is activated and its product type is supported by the SDK.
     *
     * @param product Product
     * @throws IapException Product is not activated.
     *                      Product type cannot be supported by the SDK.
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked first, so a product that is both inactive and of an unsupported
        // type is reported as not activated.
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * Start the in-app billing setup.
     *
     * @param setupFinishedListener Setup finished listener.
     */
    @UiThread
    void startSetup(@NonNull IapService.SetupFinishedListener setupFinishedListener) {
        // The caller's listener is called exactly once per setup result, success or failure, after
        // the outcome is logged. A failed result is wrapped in an IapException only to feed the
        // audit log.
        iapClient.setup(new IapClient.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "Huawei setup was successful.");
                } else {
                    IapLog.d(TAG, "Failed to Huawei setup: " + result);
                    IapException e = new IapException(result);
                    recordFailure("SETUP", e);
                }
                setupFinishedListener.onSetupFinished(result);
            }
        });
    }

    /**
     * Query products.
     *
     * @return Product list
     * @throws IapException Failed to query product list.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();
        try {
            return iapClient.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list.", e);
            recordFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * Query the product of product ID.
     *
     * @param productId Product ID
     * @return IAP product
     * @throws IapException Failed to query the product.
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();

        try {
            // The product is looked up by ID among the client's getProduct results. On
            // failure only the ID is audited, because no product object exists yet.
            return iapClient.getProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            recordExceptionWithParams("QUERY_PRODUCT", e, AuditParams.builder().setProductId(productId).build());
            throw e;
        }
    }

    /**
     * Query product details.
     *
     * @param priceType  Price type
     * @param productIds Product IDs
     * @return A list of product details.
     * @throws IapException Failed to query product details.
     */
    @WorkerThread
    @NonNull
    List<ProductInfo> queryProductDetails(int priceType, @NonNull List<String> productIds) throws IapException {
        try {
            return iapClient.queryProducts(priceType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            // This and queryProductDetailsOf record under the same action name, so their audit
            // entries cannot be told apart.
            recordFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Query product details of product.
     *
     * @param product Product
     * @return Product details
     * @throws IapException Failed to query product details.
     */
    @WorkerThread
    @NonNull
    ProductInfo queryProductDetailsOf(@NonNull IapProduct product) throws IapException {
        try {
            // The SDK product type string is converted to the store's type code before the query.
            return iapClient.queryProduct(ProductHelper.toProductTypeCode(product.getProductType()),
                    product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            recordFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Reserve a purchase of the product.
     *
     * @param product              Product
     * @param productDetails       Product details
     * @param developerPayload     Developer payload
     * @param developerExtraParams Developer extra parameters
     * @return The reservation object used in the purchase flow
     * @throws IapException Failed to reserve the purchase.
     */
    @WorkerThread
    @NonNull
    IapReservation reserve(@NonNull IapProduct product, @NonNull ProductInfo productDetails,
            @Nullable String developerPayload, @Nullable Map<String, String> developerExtraParams) throws IapException {
        // The SDK product and the store ProductInfo are merged, so the reservation carries the
        // store's price and currency.
        return reserveProduct(ProductHelper.toProductDetails(product, productDetails), developerPayload,
                developerExtraParams);
    }

    /**
     * Launch product purchase.
     * In order to purchase products, you must first issue a reservation using {@link #reserve(IapProduct, ProductInfo, String, Map)}
     *
     * @param activity       Activity
     * @param productDetails Product details
     * @param reservation    Payment reservation to progress the payment
     * @throws IapException Failed to launch purchase flow.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull ProductInfo productDetails,
            @NonNull IapReservation reservation) throws IapException {
        // The launch is recorded before the client is called, so the attempt appears in the audit
        // log even if purchase throws. A failure adds a second, error entry under the same action.
        AuditParams auditParams = AuditParams.builder().setReservation(reservation).build();
        recordAction("LAUNCH_PURCHASE", "Launch purchase flow(" + productDetails.getProductId() + ").", auditParams);
        // Built from the reservation, not from productDetails. Being a PaymentTransaction, it
        // later routes verifyPurchase to reserved verification with this payment sequence.
        PaymentTransaction transaction = PaymentTransaction.builder()
                .setProductType(reservation.getProductType())
                .setProductId(reservation.getProductId())
                .setPaymentSeq(reservation.getPaymentSeq())
                .build();
        try {
            iapClient.purchase(activity, productDetails, transaction);
        } catch (IapException e) {
            recordExceptionWithParams("LAUNCH_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Query purchases.
     *
     * @param priceType Price type
     * @return A signed purchase list.
     * @throws IapException Failed to query purchase list.
     */
    @WorkerThread
    @NonNull
    List<SignedPurchase> queryPurchases(int priceType) throws IapException {
        try {
            return iapClient.queryPurchases(priceType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            recordFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Verify a signed purchase, reserved or unreserved depending on the transaction.
     *
     * @param purchase    Signed purchase
     * @param transaction Payment transaction
     * @return Verified IAP purchase
     * @throws IapException The purchase could not be verified.
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull SignedPurchase purchase, @NonNull BaseTransaction transaction)
            throws IapException {
        // Any other BaseTransaction subtype ends in IllegalStateException. It is unchecked, not
        // audited, and not caught by callers that only catch IapException.
        if (transaction instanceof PaymentTransaction) {
            return verifyReservedPurchase(purchase, (PaymentTransaction) transaction);
        } else if (transaction instanceof ProductTransaction) {
            return verifyUnreservedPurchase(purchase, (ProductTransaction) transaction);
        }
        throw new IllegalStateException("Transaction could not be processed.");
    }

    /**
     * Change the purchase status to VERIFY_COMPLETED.
     * A failure with result code 104 is not rethrown.
     *
     * @param purchase IAP purchase
     * @throws IapException Failed to change the state of a purchase
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        AuditParams auditParams = AuditParams.builder().setPurchase(purchase).build();
        // The purchase is identified by its access token; the status sent is always
        // VERIFY_COMPLETED.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();
        try {
            iapClient.consumePurchase(params);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            recordAction("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", auditParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            recordExceptionWithParams("CHANGE_PURCHASE_STATUS", e, auditParams);
            // Result code 104 is still logged and audited but is treated as done: the method
            // returns normally instead of rethrowing.
            if (e.getResult().getCode() == 104) {
                return;
            }
            throw e;
        }
    }

    /**
     * Consume a signed purchase.
     *
     * @param purchase Signed purchase
     * @throws IapException Failed to consume purchase
     */
    @WorkerThread
    void consumePurchase(@NonNull SignedPurchase purchase) throws IapException {
        AuditParams auditParams = AuditParams.builder().setReceipt(purchase).build();
        try {
            // Consumes through the client using the signed purchase as-is; success and failure are
            // audited with the same params.
            iapClient.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());
            recordAction("CONSUME_PURCHASE", "Purchase consumption was successful.", auditParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            recordExceptionWithParams("CONSUME_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Get a list of consumable purchases.
     *
     * @param queryAllStores Whether to query purchases of all stores.
     * @return Purchase list
     * @throws IapException Failed to query purchase list
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean queryAllStores) throws IapException {
        // Fails before any query is sent when no user ID is set, recorded as CHECK_USER_ID rather
        // than QUERY_CONSUMABLE_PURCHASES.
        final String userId = requireUserId();
        QueryConsumablePurchasesParams params = QueryConsumablePurchasesParams.newBuilder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .build();
        try {
            return iapClient.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            recordFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Get the activated purchases of the user.
     *
     * @param queryAllStores Query all store
     * @return Purchase list
     * @throws IapException Failed to query purchase list
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean queryAllStores) throws IapException {
        // Same rule as the consumable query: no user ID means no request and a CHECK_USER_ID audit
        // entry.
        final String userId = requireUserId();
        QueryActivatedPurchasesParams params = QueryActivatedPurchasesParams.newBuilder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .build();
        try {
            return iapClient.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            recordFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Debug audit entry without params.
     */
    void recordAction(@NonNull String actionName, @NonNull String message) {
        iapAuditLogger.debug(taskName, actionName, message, userId);
    }

    void recordAction(@NonNull String actionName, @NonNull String message, @NonNull AuditParams params) {
        iapAuditLogger.debug(taskName, actionName, message, userId, params);
    }

    /**
     * Error audit entry with a caller-chosen message instead of the exception's message.
     */
    void recordActionWithException(@NonNull String actionName, @NonNull String message,
            @NonNull IapException exception) {
        iapAuditLogger.error(taskName, actionName, message, userId, exception);
    }

    /**
     * Error audit entry with params. A null exception message is recorded as an empty string.
     */
    void recordExceptionWithParams(@NonNull String actionName, @NonNull IapException exception,
            @NonNull AuditParams params) {
        iapAuditLogger.error(taskName, actionName, TextUtil.emptyStringIfNull(exception.getMessage()),
                userId, exception, params);
    }
}
