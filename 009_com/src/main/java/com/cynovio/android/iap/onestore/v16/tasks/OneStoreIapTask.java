package com.cynovio.android.iap.onestore.v16.tasks;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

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
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v16.audit.AuditParams;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v16.transaction.IapTransaction;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;
import com.skplanet.dodo.pdu.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base task implementation of IAP with the OneStore billing library.
 *
 * @param <T> return type of task execution result
 */
abstract class OneStoreIapTask<T> extends IapTask<T> {

    private static final String logTag = "OneStoreIapTask";

    @NonNull
    private final OneStoreClient iapClient;
    @NonNull
    private final String taskName;
    @Nullable
    private final String userId;
    @NonNull
    private final IapAuditLogger auditLogger;
    /**
     * One map per task instance, passed to every request params builder below, so each server call
     * made by this task carries the market SDK version header. It is filled by an instance
     * initializer in an anonymous HashMap subclass.
     */
    private final Map<String, String> headers = new HashMap<String, String>() {
        {
            put("X-NHN-TCIAP-MarketSdkVersion", "ONESTORE_V16");
        }
    };

    /**
     * Generate an instance.
     *
     * @param iapClient the current client instance
     * @param userId    current user ID
     */
    OneStoreIapTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId) {
        // The audit logger is created from the same client; the other constructor lets a different
        // logger be supplied instead.
        this(iapClient, taskName, userId, IapAuditLogger.create(iapClient));
    }

    /**
     * Generate an instance.
     *
     * @param iapClient      the current client instance
     * @param userId         current user ID
     * @param iapAuditLogger audit logger
     */
    OneStoreIapTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        this.iapClient = iapClient;
        this.taskName = taskName;
        this.userId = userId;
        this.auditLogger = iapAuditLogger;
    }

    /**
     * Validate the product status.
     *
     * @param product the product to process the purchase
     * @throws IapException if the product is not activated
     */
    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        if (product.isActivated()) {
            return;
        }

        // This audit entry carries the whole product, unlike checkProductType, which logs under
        // the same action without params.
        IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
        logFailureWithParams("CHECK_PRODUCT", exception, AuditParams.builder().setIapProduct(product).build()); // Audit log
        throw exception;
    }

    /**
     * A null exception message is recorded as an empty string. The user ID is the one given at
     * construction and may be null.
     */
    private void logFailure(@NonNull String actionName, @NonNull IapException exception) {
        auditLogger.log(taskName, actionName, TextUtil.emptyStringIfNull(exception.getMessage()), userId, exception);
    }

    /**
     * Check whether the store supports the product type.
     *
     * @param productType the product type
     * @return {@code true} if supports the product type
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return iapClient.isSupportedProductType(productType);
    }

    /**
     * @return supported product type array
     */
    @NonNull
    String[] getSupportedProductTypes() {
        return iapClient.getSupportedProductTypes();
    }

    /**
     * Validate the product.
     *
     * @param product the product to process the purchase
     * @throws IapException if the product is not valid
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked before the type, so a product that is both inactive and of an
        // unsupported type reports not-activated.
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * Validate the product type.
     *
     * @param productType the product type
     * @throws IapException if the product type is not supported
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (isProductTypeSupported(productType)) {
            return;
        }

        IapException exception = IapExceptions.newProductTypeNotSupported(productType);
        logFailure("CHECK_PRODUCT", exception); // Audit log
        throw exception;
    }

    /**
     * Validate the registered user id.
     *
     * @throws IapException if the user ID is not registered
     */
    void checkUserId() throws IapException {
        // Called only for its exception; the returned ID is discarded, and getUserId writes the
        // CHECK_USER_ID audit entry on failure.
        getUserId(); // When the user ID cannot be obtained, an error will occur.
    }

    /**
     * Gets the user ID.
     *
     * @return the user ID
     * @throws IapException if the user ID is not registered
     */
    @AnyThread
    @NonNull
    String getUserId() throws IapException {
        String userId = this.userId;
        // Null and empty IDs both count as not registered.
        if (!TextUtil.isEmpty(userId)) {
            return userId;
        }

        // The same exception constant is thrown on every failure, and each failing call writes its
        // own audit entry, so repeated checks log repeatedly.
        IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
        logFailure("CHECK_USER_ID", exception); // Audit log
        throw exception;
    }

    /**
     * Perform OneStore v16 setup.
     *
     * @param listener the listener that is invoked after setup completes
     */
    @UiThread
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        iapClient.startSetup(new IapClient.SetupFinishedListener() {

            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // Only a failure is audited; success goes to the debug log alone.
                if (result.isSuccess()) {
                    IapLog.d(logTag, "OneStore v16 setup was successful.");
                } else {
                    IapLog.d(logTag, "Failed to OneStore v16 setup: " + result);
                    IapException exception = new IapException(result);
                    logFailure("SETUP", exception); // Audit log
                }

                // The caller's listener is called on both outcomes, after any failure audit entry
                // has been written.
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Query product information.
     *
     * @return list of product information
     * @throws IapException if the query fails
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        // setActivated(false) is passed here; activation is checked per product later, in
        // checkProductActivated and in the activated filter in LoginTask.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(headers)
                .build();

        try {
            List<IapProduct> iapProducts = iapClient.queryProducts(params);
            return iapProducts;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product list." + e);
            logFailure("QUERY_PRODUCTS", e); // Audit log
            throw e;
        }
    }

    /**
     * Query product information.
     *
     * @param productId product id
     * @return IapProduct
     * @throws IapException if the query fails
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull final String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(headers)
                .build();

        try {
            IapProduct iapProduct = iapClient.queryCachedProduct(params, productId);
            return iapProduct;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product." + e);
            // The failure audit records the requested ID because no product object exists yet at
            // this point.
            logFailureWithParams("QUERY_PRODUCT", e, AuditParams.builder().setProductId(productId).build()); // Audit log
            throw e;
        }
    }

    /**
     * Query detailed information of a product.
     *
     * @param iapProduct product for querying detailed information
     * @return detailed product information
     * @throws IapException if the query fails
     */
    @WorkerThread
    @NonNull
    Response.Product queryProductDetails(@NonNull IapProduct iapProduct) throws IapException {
        try {
            // The SDK product type is converted to the OneStore type before the store query.
            Response.Product product = iapClient.queryProduct(OneStoreIapHelper.toOneStoreProductType(iapProduct.getProductType()), iapProduct.getProductId());
            return product;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCT_DETAILS", e); // Audit log
            throw e;
        }
    }

    /**
     * Queries store details for several IDs of one product type. Failures are audited as
     * QUERY_PRODUCTS_DETAILS, separate from the single-product QUERY_PRODUCT_DETAILS.
     */
    @WorkerThread
    @NonNull
    List<Response.Product> queryProductDetailsList(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            List<Response.Product> productList = iapClient.queryProductsOfType(productType, productIds);
            return productList;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCTS_DETAILS", e); // Audit log
            throw e;
        }
    }

    /**
     * Reserve purchase.
     *
     * @param iapProduct       product for purchase
     * @param product          OneStore IAP product
     * @param countryCode      the country code of user's location
     * @param developerPayload the developer payload
     * @return the purchase reservation information
     * @throws IapException if the reservation fails
     */
    @WorkerThread
    @NonNull
    IapReservation reserveProduct(@NonNull IapProduct iapProduct, @NonNull Response.Product product, @NonNull String countryCode, @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        // The store details are merged into one IapProductDetails, whose price and currency feed
        // the reservation.
        IapProductDetails iapProductDetails = toProductDetails(iapProduct, product);

        return reserveProductDetails(iapProductDetails, countryCode, developerPayload, extras);
    }

    /**
     * Reserve purchase.
     *
     * @param iapProductDetails product of details to make a purchase
     * @param countryCode       the country code of user's location
     * @param developerPayload  the developer payload
     * @return the purchase reservation information
     * @throws IapException if the reservation fails
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapReservation reserveProductDetails(@NonNull IapProductDetails iapProductDetails, @NonNull String countryCode, @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        // Read outside the try: a missing user ID fails with a CHECK_USER_ID audit entry and no
        // RESERVE_PURCHASE entry.
        String userId = getUserId();
        try {
            // The price is sent as a float converted from the micros amount, along with the user
            // ID, country code, payload, extras and the shared headers.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(iapProductDetails.getProductId())
                    .setProductType(iapProductDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(iapProductDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(iapProductDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .setHeaders(headers)
                    .build();

            IapReservation reservation = iapClient.reservePurchase(params);
            IapLog.d(logTag, "Purchase reservation was successful: " + iapProductDetails.getProductId());
            // The success entry records the reservation returned by the server, while the failure
            // entry records the product that was being reserved.
            logSuccessWithParams("RESERVE_PURCHASE", "Purchase reservation was successful.", AuditParams.builder().setIapReservation(reservation).build()); // Audit log
            return reservation;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to reserve purchase." + e);
            logFailureWithParams("RESERVE_PURCHASE", e, AuditParams.builder().setIapProduct(iapProductDetails).build()); // Audit log
            throw e;
        }
    }

    /**
     * Display the purchase screen.
     *
     * @param activity    the currently executing activity
     * @param productItem product item for purchase
     * @param reservation the purchase reservation information
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull Response.Product productItem, @NonNull IapReservation reservation) {
        AuditParams auditParams = AuditParams.builder().setIapReservation(reservation).build();
        // Audited as success before the purchase screen is shown, so the entry records that
        // launching was requested, not how the purchase ended. Nothing here waits for that result.
        logSuccessWithParams("LAUNCH_PURCHASE", "Launch purchase flow(" + productItem.id + ").", auditParams); // Audit log
        iapClient.launchPurchaseFlow(activity, reservation);
    }

    /**
     * Request receipt verification of the purchase.
     *
     * @param purchase the purchase item to verify
     * @throws IapException if the verification fails
     */
    @WorkerThread
    void verifyReceipt(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        // Built once before the try so the success and failure entries describe the same purchase.
        AuditParams auditParams = AuditParams.builder().setPurchase(purchase).build();

        try {
            iapClient.consumePurchase(purchase);
            IapLog.d(logTag, "Receipt verification was successful: " + purchase);
            logSuccessWithParams("RECEIPT_VERIFICATION", "Receipt verification was successful.", auditParams); // Audit log
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to receipt verification: " + e);
            logFailureWithParams("RECEIPT_VERIFICATION", e, auditParams); // Audit log
            throw e;
        }
    }

    /**
     * Request purchase verification.
     *
     * @param purchase    the current purchase information
     * @param transaction the current transaction information
     * @return the purchase information
     * @throws IapException if the verification fails
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull OneStoreClient.Purchase purchase, @NonNull IapTransaction transaction) throws IapException {
        AuditParams auditParams = AuditParams.builder().setPurchase(purchase).build();

        final String receipt;
        JSONObject purchaseData = purchase.getPurchaseData();
        // A purchase without purchase data is still sent for verification, with an empty receipt
        // string, instead of failing here.
        if (purchaseData == null) {
            receipt = "";
        } else {
            receipt = purchaseData.toString();
        }
        // The payment sequence comes from the transaction, not from the purchase.
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(transaction.getPaymentSeq())
                .setPurchaseData(receipt)
                .setHeaders(headers)
                .build();

        try {
            IapPurchase iapPurchase = iapClient.verifyPurchase(params);
            IapLog.d(logTag, "Purchase verification was successful: " + purchase);
            logSuccessWithParams("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams); // Audit log
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to verify purchase: " + e);
            logFailureWithParams("VERIFY_PURCHASE", e, auditParams); // Audit log
            throw e;
        }
    }

    /**
     * Changes the purchase status.
     *
     * @param iapPurchase the purchase whose status is changed
     * @throws IapException if the change fails
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase iapPurchase) throws IapException {
        AuditParams auditParams = AuditParams.builder().setIapPurchase(iapPurchase).build();

        // The purchase is identified by its access token, and the status sent is always
        // VERIFY_COMPLETED.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(iapPurchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .setHeaders(headers)
                .build();
        try {
            iapClient.changePurchaseStatus(params);
            IapLog.d(logTag, "Purchase status changing was successful: " + iapPurchase.getProductId());
            logSuccessWithParams("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", auditParams); // Audit log
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to change purchase status: " + e);
            logFailureWithParams("CHANGE_PURCHASE_STATUS", e, auditParams); // Audit log

            // A result code of 104 is audited as a failure but then swallowed: the method returns
            // normally, so the caller sees the same outcome as a successful change. Any other code
            // is rethrown.
            if (e.getResult().getCode() == 104) {
                return;
            }

            throw e;
        }
    }

    /**
     * Request to consume the item.
     *
     * @param purchase the current purchase information
     * @throws IapException if the consumption fails
     */
    @WorkerThread
    void consumePurchase(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        AuditParams auditParams = AuditParams.builder().setPurchase(purchase).build();

        try {
            iapClient.acknowledgePurchase(purchase);
            IapLog.d(logTag, "Purchase consumption was successful: " + purchase.getProductId());
            logSuccessWithParams("CONSUME_PURCHASE", "Purchase consumption was successful.", auditParams); // Audit log
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to consume purchase: " + e);
            logFailureWithParams("CONSUME_PURCHASE", e, auditParams); // Audit log
            throw e;
        }
    }

    /**
     * Query consumable purchases from IAP.
     *
     * @return the consumable purchase list
     * @throws IapException if the query fails
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean queryAllStores) throws IapException {
        // Read before the try, so a missing user ID is audited under CHECK_USER_ID rather than
        // QUERY_CONSUMABLE_PURCHASES.
        String userId = getUserId();

        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .setHeaders(headers)
                .build();
        try {
            List<IapPurchase> iapPurchaseList = iapClient.queryConsumablePurchases(params);
            return iapPurchaseList;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query consumable purchases: " + e);
            logFailure("QUERY_CONSUMABLE_PURCHASES", e); // Audit log
            throw e;
        }
    }

    /**
     * Query activated purchases from IAP.
     *
     * @return the activated purchase list
     * @throws IapException if the query fails
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean queryAllStores) throws IapException {
        // Read before the try for the same reason as in queryConsumablePurchases.
        String userId = getUserId();

        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .setHeaders(headers)
                .build();
        try {
            List<IapPurchase> iapPurchaseList = iapClient.queryActivatedPurchases(params);
            return iapPurchaseList;
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query activated purchases: " + e);
            logFailure("QUERY_ACTIVATED_PURCHASES", e); // Audit log
            throw e;
        }
    }

    /**
     * Query the purchase history of the products.
     *
     * @param productIds       product identifier list
     * @param includeZeroQuota {@code true} to include items with zero validity
     * @throws IapException if the query fails
     */
    @WorkerThread
    void queryPurchaseHistory(@NonNull List<String> productIds, boolean includeZeroQuota) throws IapException {
        try {
            // An empty ID list returns without querying and without writing any audit entry.
            if (productIds.isEmpty()) {
                return;
            }

            List<Response.Product> productList = iapClient.queryProductsByIds(productIds);
            IapLog.d(logTag, "Purchase history query was successful: " + productList);

            // Entries with null validity count as zero and are removed as well. The list returned
            // by the client is edited in place through its iterator.
            if (!includeZeroQuota) { // Exclude items with zero validity
                for (Iterator<Response.Product> iterator = productList.listIterator(); iterator.hasNext(); ) {
                    Response.Product productItem = iterator.next();
                    if (productItem.validity == null || productItem.validity <= 0) {
                        iterator.remove();
                    }
                }
            }

            AuditParams.Builder builder = AuditParams.builder();
            String productId;
            // The success entry names a product only for a single-ID query; with several IDs the
            // product ID is null and only the filtered history is recorded.
            if (productIds.size() == 1) {
                productId = productIds.get(0);
            } else {
                productId = null;
            }
            logSuccessWithParams("QUERY_PURCHASE_HISTORY", "Purchase history query was successful.", builder
                    .setProductId(productId)
                    .setPurchaseHistory(productList)
                    .build()); // Audit log
        } catch (IapException e) {
            IapLog.e(logTag, "Failed to query purchase history: " + e);

            AuditParams.Builder builder = AuditParams.builder();
            // Unlike the success path, a multi-ID failure records the full ID list.
            if (productIds.size() == 1) {
                builder.setProductId(productIds.get(0));
            } else {
                builder.setProductIds(productIds);
            }
            logFailureWithParams("QUERY_PURCHASE_HISTORY", e, builder.build()); // Audit log
            throw e;
        }
    }

    /**
     * Add an unprocessed purchase to the store.
     *
     * @param userId      user ID
     * @param purchase    purchase to add
     * @param transaction transaction information
     */
    @WorkerThread
    boolean addUnprocessedPurchase(@NonNull String userId, @NonNull OneStoreClient.Purchase purchase, @NonNull IapTransaction transaction) {
        // The debug line is written before the store call, and the client's boolean result is
        // returned unchanged.
        IapLog.d(logTag, "Add unprocessed purchase was successful: " + purchase);

        return iapClient.addUnprocessedPurchase(userId, purchase, transaction);
    }

    /**
     * Removes unprocessed purchases from the store.
     *
     * @param updateKey storage key value
     */
    @WorkerThread
    void removeUnprocessedPurchase(@NonNull String updateKey) {
        IapLog.d(logTag, "Remove unprocessed purchase was successful: " + updateKey);

        // The key is the storage key of a saved purchase, not a product ID.
        iapClient.deleteUpdatedPurchase(updateKey);
    }

    /**
     * Returns unprocessed purchases saved in the store.
     *
     * @param userId user ID
     * @return unprocessed purchases saved in the store
     */
    @WorkerThread
    @Nullable
    List<OneStoreClient.UpdatedPurchase> getUnprocessedPurchases(@NonNull String userId) {
        // May be null; the value is passed back exactly as the client returned it.
        List<OneStoreClient.UpdatedPurchase> updatedPurchases = iapClient.getUpdatedPurchases(userId);
        IapLog.d(logTag, "Get unprocessed purchase was successful: " + updatedPurchases);

        return updatedPurchases;
    }

    /**
     * Convert to {@link IapProductDetails}.
     */
    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct iapProduct, @NonNull Response.Product product) {
        return OneStoreIapHelper.toProductDetails(iapProduct, product);
    }

    /**
     * Add audit log.
     *
     * @param actionName audit action
     * @param message    audit log message
     */
    void logSuccess(@NonNull String actionName, @NonNull String message) {
        auditLogger.log(taskName, actionName, message, userId);
    }

    void logSuccessWithParams(@NonNull String actionName, @NonNull String message, @NonNull AuditParams params) {
        auditLogger.log(taskName, actionName, message, userId, params);
    }

    /**
     * Add audit log.
     *
     * @param actionName audit action
     * @param message    audit log message
     * @param exception  exception
     */
    void logFailureWithMessage(@NonNull String actionName, @NonNull String message, @NonNull IapException exception) {
        auditLogger.log(taskName, actionName, message, userId, exception);
    }

    void logFailureWithParams(@NonNull String actionName, @NonNull IapException exception, @NonNull AuditParams auditParams) {
        auditLogger.log(taskName, actionName, TextUtil.emptyStringIfNull(exception.getMessage()), userId, exception, auditParams);
    }
}
