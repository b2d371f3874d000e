package com.cynovio.android.iap.amazon.tasks;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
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
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.AmazonIapClient.AmazonPurchase;
import com.cynovio.android.iap.amazon.PurchaseStatus;
import com.cynovio.android.iap.amazon.audit.AuditParams;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;
import com.cynovio.android.iap.amazon.transaction.BaseTransaction;
import com.cynovio.android.iap.amazon.transaction.PurchaseTransaction;
import com.cynovio.android.iap.amazon.transaction.UnreservedTransaction;
import com.cynovio.android.iap.amazon.util.AmazonIapHelper;
import com.cynovio.android.iap.amazon.util.PurchaseFlowKeyGenerator;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for Amazon IAP tasks. Each helper wraps one AmazonIapClient call and, on failure, logs and
 * audits under this task's name and userId. Helpers that return a value or are required steps
 * rethrow the IapException. The reservation and purchase-status lookups and removals swallow it
 * and return null or nothing instead.
 */
abstract class AmazonIapTask<T> extends IapTask<T> {
    //region Member variables
    private static final String LOG_TAG = "AmazonIapTask";

    @NonNull
    private final String taskName;

    @NonNull
    private final AmazonIapClient iapClient;

    @Nullable
    private final String userId;

    @NonNull
    private final IapAuditLogger auditLogger;
    //endregion

    //region Constructors
    AmazonIapTask(@NonNull AmazonIapClient iapClient, @NonNull String taskName, @Nullable String userId, @NonNull IapAuditLogger auditLogger) {
        this.iapClient = iapClient;
        this.taskName = taskName;
        this.userId = userId;
        this.auditLogger = auditLogger;
    }

    AmazonIapTask(@NonNull AmazonIapClient iapClient, @NonNull String taskName, @Nullable String userId) {
        // With no logger supplied, one is created from the same client.
        this(iapClient, taskName, userId, IapAuditLogger.create(iapClient));
    }
    //endregion

    //region Utility methods
    private static @NonNull
    String buildMarketAddInfo(@NonNull String marketUserId, @NonNull String deviceId) throws IapException {
        JSONObject marketAddInfo = new JSONObject();
        try {
            // The purchase flow key built from the market user ID and device ID goes under
            // "purchaseFlowKey". A JSONException is rethrown as an IapException JSON parsing
            // error, so callers only ever see IapException.
            marketAddInfo.put("purchaseFlowKey", PurchaseFlowKeyGenerator.generate(marketUserId, deviceId));
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }

        // The result is a JSON object string holding the single key "purchaseFlowKey", and it is
        // sent as the "marketAddInfo" extra.
        return marketAddInfo.toString();
    }

    private void auditFailure(@NonNull String action, @NonNull IapException error) {
        // Failure audits carry no AuditParams. A null exception message is recorded as an empty
        // string.
        auditLogger.log(taskName, action, TextUtil.emptyStringIfNull(error.getMessage()), userId, error);
    }
    //endregion

    //region Check
    /**
     * Returns true if {@code productType} is supported.
     *
     * @param productType product type
     * @return true if supported
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return iapClient.isFeatureSupported(productType);
    }

    /**
     * Returns the list of product types supported.
     *
     * @return supported product types
     */
    @NonNull
    String[] getSupportedProductTypes() {
        return iapClient.getSupportedProductTypes();
    }

    @NonNull UserData getMarketUserData() throws IapException {
        try {
            return iapClient.getUserData();
        } catch (IapException e) {
            // The market user data failure is audited and the same exception is rethrown
            // unchanged.
            auditFailure("CHECK_MARKET_USER_DATA", e);
            throw e;
        }
    }

    /**
     * Activation is checked before type. An inactive product of an unsupported type is therefore
     * reported as not activated.
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    @VisibleForTesting
    void checkProductActivated(@NonNull IapProduct product) throws IapException {
        // The audit for an inactive product includes the product itself, whereas an unsupported
        // type below is audited without it.
        if (!product.isActivated()) {
            IapException error = IapExceptions.newProductNotActivated(product.getProductId());
            AuditParams auditParams = AuditParams.builder()
                    .product(product)
                    .build();
            audit("CHECK_PRODUCT", error, auditParams);
            throw error;
        }
    }

    /**
     * Check if the product type is supported.
     *
     * @param productType product type
     * @throws IapException when the product type is unsupported
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException error = IapExceptions.newProductTypeNotSupported(productType);
            auditFailure("CHECK_PRODUCT", error);
            throw error;
        }
    }

    /**
     * Checks that a user ID is registered. If it is not, {@link IapExceptions#USER_ID_NOT_REGISTERED}
     * is thrown.
     *
     * @throws IapException if user ID is not registered.
     */
    void checkUserId() throws IapException {
        requireUserId();
    }

    /**
     * Returns the registered user ID.
     * If user ID is not registered, {@link IapExceptions#USER_ID_NOT_REGISTERED} is thrown.
     *
     * @return userId registered.
     * @throws IapException if user ID is not registered.
     */
    @AnyThread
    @NonNull
    String requireUserId() throws IapException {
        // Only a non-empty userId is returned. Otherwise the failure is audited as CHECK_USER_ID
        // before throwing.
        if (!TextUtil.isEmpty(userId)) {
            return userId;
        }

        // This is a shared exception instance taken from IapExceptions, not a new one per call.
        IapException error = IapExceptions.USER_ID_NOT_REGISTERED;
        auditFailure("CHECK_USER_ID", error);
        throw error;
    }

    /**
     * Check if the purchase is progressed.
     *
     * @throws IapException thrown if purchase is progressing
     */
    void checkPurchaseInProgress() throws IapException {
        // When no purchase is in progress the check returns silently with no audit.
        if (!iapClient.isPurchaseInProgress()) {
            return;
        }

        IapException error = IapExceptions.PURCHASE_IN_PROGRESS;
        auditFailure("CHECK_PURCHASE_IN_PROGRESS", error);

        throw error;
    }
    //endregion

    //region Setup
    /**
     * Start setting up to use In-App Billing. The listener will be called when setup completes.
     *
     * @param listener callback to call when setup is finished
     */
    @UiThread
    void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        iapClient.setup(new IapClient.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // Only the failure branch is audited. The listener is called on both branches,
                // after logging.
                if (result.isSuccess()) {
                    IapLog.d(LOG_TAG, "Amazon setup was successful.");
                } else {
                    IapLog.d(LOG_TAG, "Failed to Amazon setup: " + result);
                    IapException error = new IapException(result);
                    auditFailure("SETUP", error);
                }

                // The listener receives the client's result unchanged, whether it succeeded or
                // failed.
                listener.onSetupFinished(result);
            }
        });
    }
    //endregion

    //region Product Query
    /**
     * Queries the list of products available for purchase that have been defined in the IAP console.
     *
     * @return product list
     * @throws IapException thrown if the products cannot be queried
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
            IapLog.e(LOG_TAG, "Failed to query product list." + e);
            auditFailure("QUERY_PRODUCTS", e);

            throw e;
        }
    }

    /**
     * Queries the product defined in the IAP console.
     *
     * @param productId product ID
     * @return product
     * @throws IapException thrown if the product cannot be queried
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();
        try {
            // Reads through the client's cached product lookup. The audit records the requested
            // productId, because no product object exists on failure.
            return iapClient.getProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product." + e);
            audit("QUERY_PRODUCT", e, AuditParams.builder().productId(productId).build());

            throw e;
        }
    }
    //endregion

    //region AmazonIapClient Query
    /**
     * Requests purchase information for the requested SKU.
     *
     * @param product product
     * @return product details
     * @throws IapException thrown if purchase information cannot be requested
     */
    @WorkerThread
    @NonNull
    Product queryProductDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The console product type is converted to the SDK's product type before the SDK
            // query. queryProductDetailsList passes productType through without conversion.
            return iapClient.queryProduct(
                    AmazonIapHelper.toSdkProductType(product.getProductType()),
                    product.getProductId()
            );
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product details list." + e);
            auditFailure("QUERY_PRODUCT_DETAILS", e);

            throw e;
        }
    }

    /**
     * Requests purchase information for the requested SKU.
     *
     * @param productType product type
     * @param productIds  product IDs
     * @return product details list
     * @throws IapException thrown if purchase information cannot be requested
     */
    @WorkerThread
    @NonNull
    List<Product> queryProductDetailsList(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return iapClient.getProducts(productType, productIds);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product details list." + e);
            auditFailure("QUERY_PRODUCTS_DETAILS", e);

            throw e;
        }
    }
    //endregion

    //region Purchase Reserve & Launch & Verify
    /**
     * Reserves a purchase.
     *
     * @param product        product
     * @param productDetails product details
     * @param countryCode    country code
     * @param orderId        developer payload
     * @param extras         extra values
     * @return reservation
     * @throws IapException thrown if the purchase cannot be reserved
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProduct product,
                                   @NonNull Product productDetails,
                                   @NonNull String countryCode,
                                   @Nullable String orderId,
                                   @Nullable Map<String, String> extras) throws IapException {

        // The console product and the SDK details are merged, together with the client's
        // marketplace, before reserving.
        IapProductDetails iapProductDetails = toProductDetails(product, productDetails);
        return reservePurchase(iapProductDetails, countryCode, orderId, extras);
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProductDetails product,
                                   @NonNull String countryCode,
                                   @Nullable String orderId,
                                   @Nullable Map<String, String> extras) throws IapException {

        // The user ID is checked first, so a missing ID fails before any market user query or
        // server reservation is attempted.
        String userId = requireUserId();

        // marketAddInfo에 purchaseFlowKey 정보를 기록
        String marketUserId = getMarketUserData().getUserId();
        // The device ID and market user ID together form the purchase flow key stored with the
        // reservation.
        String deviceId = iapClient.getDeviceId();
        String marketAddInfo = buildMarketAddInfo(marketUserId, deviceId);

        // marketAddInfo 정보를 포함한 extra map 구성
        Map<String, String> extraMap = (extras != null) ? extras : new HashMap<>();
        // When extras is non-null this writes into the caller's own map, so it must be mutable.
        // Any caller values under "marketAddInfo" or "isTestPurchase" are overwritten, and the
        // caller sees both entries afterwards.
        extraMap.put("marketAddInfo", marketAddInfo);
        extraMap.put("isTestPurchase", String.valueOf(AmazonIapHelper.isSandboxMode()));

        // The price is converted from micros to a float, e.g. 1,990,000 micros becomes 1.99.
        try {
            // 서버에 구매 예약 등록
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(product.getProductId())
                    .setProductType(product.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(product.getPriceAmountMicros()))
                    .setPriceCurrencyCode(product.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(orderId)
                    .setCountryCode(countryCode)
                    .setExtras(extraMap)
                    .build();
            IapReservation reservation = iapClient.requestReservation(params);

            IapLog.d(LOG_TAG, "Purchase reservation was successful: " + product.getProductId());
            // The success audit carries the server reservation. The failure audit below carries
            // the product, because no reservation exists then.
            audit("RESERVE_PURCHASE",
                    "Purchase reservation was successful.",
                    AuditParams.builder().reservation(reservation).build());

            return reservation;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to reserve purchase." + e);
            audit("RESERVE_PURCHASE",
                    e, AuditParams.builder()
                            .product(product)
                            .build());

            throw e;
        }
    }

    /**
     * Launches a purchase flow.
     *
     * @param productDetails product details
     * @param reservation    reserved data from server
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Product productDetails, @NonNull IapReservation reservation) {
        // The launch is audited before the flow starts, so the record exists whatever
        // launchPurchaseFlow does afterwards.
        AuditParams auditParams = AuditParams.builder()
                .reservation(reservation)
                .build();
        audit("LAUNCH_PURCHASE",
                "Launch purchase flow(" + productDetails.getSku() + ").",
                auditParams);

        // This method returns nothing and reports no result itself.
        iapClient.startPurchase(reservation);
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull AmazonPurchase purchaseData, @NonNull BaseTransaction transaction) throws IapException {
        // Only the two known transaction kinds are handled. Any other BaseTransaction subtype gets
        // an unchecked IllegalStateException, which is neither logged nor audited.
        if (transaction instanceof PurchaseTransaction) {
            return verifyReservedPurchase(purchaseData, (PurchaseTransaction) transaction);
        } else if (transaction instanceof UnreservedTransaction) {
            return verifyUnreservedPurchase(purchaseData, (UnreservedTransaction) transaction);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }
    }

    /**
     * Verifies a reserved purchase.
     *
     * @param purchaseData AmazonIapClient.AmazonPurchase object
     * @return verified purchase
     * @throws IapException thrown if the purchase cannot be verified
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull AmazonPurchase purchaseData, @NonNull PurchaseTransaction transaction)
            throws IapException {
        // The same AuditParams serve both the success and the failure audit of this verification.
        AuditParams auditParams = AuditParams.builder().amazonPurchase(purchaseData).build();
        // The purchase data is serialized once and used both as the verification payload and in
        // the success log.
        String purchaseDataJson = purchaseData.getPurchaseData().toString();
        Map<String, String> extras = new HashMap<>();
        extras.put("marketUserKey", purchaseData.getMarketplace());
        extras.put("isTestPurchase", String.valueOf(AmazonIapHelper.isSandboxMode()));

        // A reserved purchase is verified against the payment sequence of its reservation.
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(purchaseData.getProductId())
                .setPaymentSequence(transaction.getPaymentSeq())
                .setPurchaseData(purchaseDataJson)
                .setExtras(extras)
                .build();

        try {
            IapPurchase purchase = iapClient.verifyReservedPurchase(params);

            IapLog.d(LOG_TAG, "Purchase verification was successful: " + purchaseDataJson);
            audit("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams);
            return purchase;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to verify purchase: " + e);
            audit("VERIFY_PURCHASE", e, auditParams);

            throw e;
        }
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull AmazonPurchase purchaseData, @NonNull UnreservedTransaction transaction)
            throws IapException {
        // This path has no reservation, so the price, currency, user ID and country code are
        // supplied directly in the verification request.
        AuditParams auditParams = AuditParams.builder().amazonPurchase(purchaseData).build();
        Map<String, String> extras = new HashMap<>();
        extras.put("marketUserKey", purchaseData.getMarketplace());
        extras.put("isTestPurchase", String.valueOf(AmazonIapHelper.isSandboxMode()));

        // requireUserId is evaluated while building the params, so a missing user ID throws before
        // any server call.
        UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(purchaseData.getProductId())
                .setPurchaseData(purchaseData.getPurchaseData().toString())
                .setPrice(IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()))
                .setPriceCurrencyCode(transaction.getPriceCurrencyCode())
                .setUserId(requireUserId())
                .setCountryCode(iapClient.getCountryCode())
                .setExtras(extras)
                .build();

        try {
            IapPurchase purchase = iapClient.verifyUnreservedPurchase(params);

            IapLog.d(LOG_TAG, "Purchase verification was successful: " + purchaseData);
            audit("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams);
            return purchase;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to verify purchase: " + e);
            audit("VERIFY_PURCHASE", e, auditParams);

            throw e;
        }
    }

    @WorkerThread
    void changePurchaseStatusToVerified(@NonNull IapPurchase purchase) throws IapException {
        AuditParams auditParams = AuditParams.builder().purchase(purchase).build();
        // The purchase is identified by its access token and moved to "VERIFY_COMPLETED".
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();

        try {
            iapClient.consumePurchase(params);

            IapLog.d(LOG_TAG, "Purchase status changing was successful: " + purchase.getProductId());
            audit("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", auditParams);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to change purchase status: " + e);
            // The failure is audited before the code check, so a result treated as success below
            // still leaves a CHANGE_PURCHASE_STATUS failure entry in the audit log.
            audit("CHANGE_PURCHASE_STATUS", e, auditParams);

            // Result code 104 is not treated as a failure.
            if (e.getResult().getCode() != IapResult.PURCHASE_ALREADY_CONSUMED) {
                throw e;
            }
        }
    }
    //endregion

    //region Recovery: consume & query
    /**
     * Consumes the purchase.
     *
     * @param purchaseData purchase data
     * @throws IapException thrown if the purchase cannot be consumed
     */
    @WorkerThread
    void consumePurchase(@NonNull AmazonPurchase purchaseData) throws IapException {
        AuditParams auditParams = AuditParams.builder().amazonPurchase(purchaseData).build();

        try {
            iapClient.consumePurchase(purchaseData);

            IapLog.d(LOG_TAG, "Purchase consumption was successful: " + purchaseData.getProductId());
            audit("CONSUME_PURCHASE", "Purchase consumption was successful.", auditParams);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to consume purchase: " + e);
            audit("CONSUME_PURCHASE", e, auditParams);

            throw e;
        }
    }

    /**
     * Returns the list of all consumable purchases made by a user.
     *
     * @param isQueryAllStores true if query data from all stores, false if query only current store data.
     * @return purchase history list
     * @throws IapException thrown if the purchases cannot be queried.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean isQueryAllStores) throws IapException {
        // The user ID is required before the query is built, so a missing ID fails without a
        // server request.
        String userId = requireUserId();

        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(isQueryAllStores)
                .build();
        try {
            return iapClient.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query consumable purchases: " + e);
            auditFailure("QUERY_CONSUMABLE_PURCHASES", e);

            throw e;
        }
    }

    /**
     * Queries purchase updates.
     *
     * @return market user data and the receipts of the purchase updates
     * @throws IapException thrown if the purchase cannot be queried.
     */
    @WorkerThread
    @NonNull
    Pair<UserData, List<Receipt>> queryPurchaseUpdates() throws IapException {
        // Unlike the other queries there is no catch here. A failure propagates without a log line
        // or an audit entry, and only success is logged.
        Pair<UserData, List<Receipt>> purchaseUpdates = iapClient.queryPurchases();

        IapLog.d(LOG_TAG, "Query purchase updates was successful: " + purchaseUpdates);
        return purchaseUpdates;
    }

    /**
     * Returns the list of all activated purchases made by a user.
     *
     * @param isQueryAllStores true if query data from all stores, false if query only current store data.
     * @return activated purchase history list.
     * @throws IapException thrown if the purchase cannot be queried.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean isQueryAllStores) throws IapException {
        // The user ID is required before the query is built, so a missing ID fails without a
        // server request.
        String userId = requireUserId();

        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(isQueryAllStores)
                .build();
        try {
            return iapClient.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query activated purchases: " + e);
            auditFailure("QUERY_ACTIVATED_PURCHASES", e);

            throw e;
        }
    }
    //endregion

    //region Reservation
    /**
     * Add a reservation.
     *
     * @param reservation reservation
     * @throws IapException thrown if the reservation cannot be added.
     */
    @WorkerThread
    void addReservation(@NonNull IapReservation reservation) throws IapException {
        try {
            // getMarketUserData runs inside this try. If it fails, the error is audited twice:
            // once as CHECK_MARKET_USER_DATA and again as ADD_RESERVATION.
            iapClient.insertReservation(reservation, getMarketUserData());
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to add reservation: " + e);
            auditFailure("ADD_RESERVATION", e);

            throw e;
        }
    }

    /**
     * Returns the reservation of this {@code receiptId}.
     *
     * @param receiptId   receipt ID
     * @param productType product type
     * @return reservation of this {@code receiptId}, otherwise {@code null}
     */
    @WorkerThread
    @Nullable
    IapReservation getReservationByReceiptId(@NonNull String receiptId, @NonNull String productType) {
        // Failures are swallowed, so a null return means either no reservation was found or the
        // lookup failed. Callers cannot tell these apart.
        try {
            IapReservation reservation = iapClient.getReservationByReceiptId(receiptId, productType);
            if (reservation != null) {
                IapLog.d(LOG_TAG, "Querying the reservation from the server using the receipt ID was successful: " + receiptId);
                // A success audit is written only when a reservation was found. A null result
                // leaves no audit entry.
                audit("GET_RESERVATION",
                        "Querying the reservation from the server using the receipt ID was successful.",
                        AuditParams.builder().reservation(reservation).build());
            }

            return reservation;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to get reservation from server by receipt ID: " + e);
            auditFailure("GET_RESERVATION", e);
        }

        return null;
    }

    @WorkerThread
    @Nullable
    IapReservation getReservationByPurchaseFlowKey(@NonNull Receipt receipt, @NonNull UserData marketUserData, @NonNull String productType) {
        try {
            // This lookup uses the receipt together with the market user data and product type,
            // unlike the receipt-ID lookup above.
            IapReservation reservation = iapClient.getLatestReservationByReceipt(receipt, marketUserData, productType);
            if (reservation != null) {
                IapLog.d(LOG_TAG, "Querying the reservation from the server using purchase flow key was successful: " + receipt.getReceiptId());
                audit("GET_RESERVATION",
                        "Querying the reservation from the server using purchase flow key was successful.",
                        AuditParams.builder().reservation(reservation).build());
            }

            return reservation;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to get latest reservation from server by purchase flow key: " + e);
            auditFailure("GET_RESERVATION", e);
        }

        return null;
    }

    @WorkerThread
    @Nullable
    IapReservation getLatestReservation(@NonNull Receipt receipt, @NonNull UserData marketUserData) {
        try {
            // This lookup reads the local database and returns the latest reservation for this
            // receipt and market user.
            IapReservation reservation = iapClient.getLocalReservationByReceipt(receipt, marketUserData);
            if (reservation != null) {
                IapLog.d(LOG_TAG, "Querying the latest reservation from the local database was successful: " + receipt.getReceiptId());
                audit("GET_RESERVATION",
                        "Querying the latest reservation from the local database was successful.",
                        AuditParams.builder().reservation(reservation).build());
            }

            return reservation;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to get latest reservation from local database: " + e);
            auditFailure("GET_RESERVATION", e);
        }

        return null;
    }

    @WorkerThread
    @Nullable
    IapReservation getMostRecentReservation(@NonNull UserData userData) {
        try {
            // Unlike the other lookups, a found reservation is not audited. Only a failure is, and
            // it is then swallowed to null.
            return iapClient.getLocalReservationByUser(userData);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to get most recent reservation: " + e);
            auditFailure("GET_RESERVATION", e);
        }

        return null;
    }

    /**
     * Removes the reservation of this payment sequence.
     *
     * @param paymentSeq paymentSeq
     */
    @WorkerThread
    void removeReservation(@NonNull String paymentSeq) {
        // A failed removal is logged and audited but not rethrown, so the caller continues as if
        // it succeeded.
        try {
            iapClient.deleteReservation(paymentSeq);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to remove reservation: " + e);
            auditFailure("REMOVE_RESERVATION", e);
        }
    }

    @WorkerThread
    void removeReservationsBefore(long expiryTime, @NonNull UserData userData) {
        try {
            // Reservations before expiryTime for this market user are removed. Failures are
            // audited and swallowed.
            iapClient.deleteReservationsBefore(expiryTime, userData);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to remove reservation: " + e);
            auditFailure("REMOVE_RESERVATION", e);
        }
    }
    //endregion

    //region Purchase status
    @WorkerThread
    void addPurchaseStatus(@NonNull PurchaseStatus purchaseStatus) throws IapException {
        try {
            // Unlike the status update and removal helpers, a failure to add a status is rethrown.
            iapClient.insertPurchaseStatus(purchaseStatus);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to add purchase status: " + e);
            auditFailure("ADD_PURCHASE_STATUS", e);

            throw e;
        }
    }

    @WorkerThread
    void recordPurchase(@NonNull AmazonPurchase purchaseData, @NonNull PurchaseTransaction transaction) throws IapException {
        // Links the market purchase to its reservation's payment sequence with status "PURCHASED".
        // The record is written through addPurchaseStatus, so failures propagate.
        PurchaseStatus status = PurchaseStatus.builder()
                .setMarketUserId(purchaseData.getMarketUserId())
                .setPaymentSeq(transaction.getPaymentSeq())
                .setPurchaseTime(purchaseData.getPurchaseTime())
                .setMarketplace(purchaseData.getMarketplace())
                .setReceiptId(purchaseData.getReceiptId())
                .setStatus("PURCHASED")
                .build();

        addPurchaseStatus(status);
    }

    @WorkerThread
    void updatePurchaseStatus(@NonNull String receiptId, @NonNull String status) {
        try {
            // Failures are logged at debug level, audited, and swallowed.
            iapClient.updatePurchaseStatus(receiptId, status);
        } catch (IapException e) {
            IapLog.d(LOG_TAG, "Failed to update purchase status: " + e);
            auditFailure("UPDATE_PURCHASE_STATUS", e);
        }
    }

    /**
     * Returns purchase status of given receipt ID.
     *
     * @param receiptId receipt ID
     * @return if query successful, not {@code null}, otherwise {@code null}
     */
    @WorkerThread
    @Nullable
    PurchaseStatus getPurchaseStatus(@NonNull String receiptId) {
        try {
            // As with the reservation lookups, null means either no status or a failed query. The
            // success audit carries no params.
            PurchaseStatus purchaseStatus = iapClient.getPurchaseStatus(receiptId);
            if (purchaseStatus != null) {
                IapLog.d(LOG_TAG, "Querying the purchase status was successful: " + receiptId);
                audit("GET_PURCHASE_STATUS",
                        "Querying the purchase status was successful.");
            }

            return purchaseStatus;
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to get purchase status: " + e);
            auditFailure("GET_PURCHASE_STATUS", e);
        }

        return null;
    }

    /**
     * Removes the purchase status of given receipt ID.
     *
     * @param receiptId receipt ID
     */
    @WorkerThread
    void removePurchaseStatus(@NonNull String receiptId) {
        try {
            iapClient.deletePurchaseStatus(receiptId);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to remove purchase status: " + e);
            auditFailure("REMOVE_PURCHASE_STATUS", e);
        }
    }

    @WorkerThread
    void removePurchaseStatus(@NonNull String status, @NonNull UserData userData) {
        try {
            // Removes the statuses with this status value for the given market user. Failures are
            // swallowed.
            iapClient.deletePurchaseStatusesByUser(status, userData);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to remove purchase status: " + e);
            auditFailure("REMOVE_PURCHASE_STATUS", e);
        }
    }

    @WorkerThread
    void removePurchaseStatusBefore(long expiryTime, @NonNull UserData userData) {
        try {
            // Removes statuses before expiryTime for the given market user. Failures are
            // swallowed.
            iapClient.deletePurchaseStatusesByTime(expiryTime, userData);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to remove purchase status: " + e);
            auditFailure("REMOVE_PURCHASE_STATUS", e);
        }
    }
    //endregion

    //region Product
    /**
     * IapProduct 정보를 IapProductDetails 에 병합
     *
     * @param product        product
     * @param productDetails Amazon product details
     * @return merged product details
     * @throws IapException thrown if the product details cannot be created
     */
    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull Product productDetails) throws IapException {
        // The marketplace is read from the client at call time and merged into the details.
        return AmazonIapHelper.toProductDetails(product, productDetails, iapClient.getMarketplace());
    }
    //endregion

    //region Audit
    void audit(@NonNull String action, @NonNull String message) {
        // Every audit overload attaches this task's name and its userId, which may be null.
        auditLogger.log(taskName, action, message, userId);
    }

    void audit(@NonNull String action, @NonNull String message, @NonNull AuditParams params) {
        auditLogger.log(taskName, action, message, userId, params);
    }

    void audit(@NonNull String action, @NonNull String message, @NonNull IapException error) {
        auditLogger.log(taskName, action, message, userId, error);
    }

    void audit(@NonNull String action, @NonNull IapException error, @NonNull AuditParams params) {
        // A null exception message is recorded as an empty string, together with the given params.
        auditLogger.log(taskName, action, TextUtil.emptyStringIfNull(error.getMessage()), userId, error, params);
    }
    //endregion
}
