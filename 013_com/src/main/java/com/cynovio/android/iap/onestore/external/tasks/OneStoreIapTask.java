package com.cynovio.android.iap.onestore.external.tasks;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryExternalPurchaseParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.external.audit.AuditLogger;
import com.cynovio.android.iap.onestore.external.audit.AuditParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for the external payment tasks. Each client call that fails is written to the audit log
 * under taskName and the current user id, then rethrown unchanged. Server requests carry
 * commonHeaders.
 */
abstract class OneStoreIapTask<T> extends IapTask<T> {
    private static final String TAG = "OneStoreIapTask";

    @NonNull
    private final OneStoreClient iapClient;

    @NonNull
    private final String taskName;

    @Nullable
    private final String userId;

    @NonNull
    private final AuditLogger auditLogger;

    /**
     * Each task builds its own map. It is read-only so no request can change the headers shared by
     * the task.
     */
    private final Map<String, String> commonHeaders = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("X-NHN-TCIAP-MarketSdkVersion", "ONESTORE_EXTERNAL");
        }
    });

    /**
     * Uses the logger built from the client. The other constructor lets a logger be injected.
     */
    OneStoreIapTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId) {
        this(iapClient, taskName, userId, AuditLogger.create(iapClient));
    }

    OneStoreIapTask(@NonNull OneStoreClient iapClient, @NonNull String taskName, @Nullable String userId, @NonNull AuditLogger iapAuditLogger) {
        this.iapClient = iapClient;
        this.taskName = taskName;
        this.userId = userId;
        this.auditLogger = iapAuditLogger;
    }

    /**
     * Return whether the given productType is supported.
     *
     * @param productType product type
     * @return {@code true} if the client supports the given product type; {@code false} otherwise.
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return iapClient.isSupportedProductType(productType);
    }

    /**
     * Return the supported product types.
     *
     * @return The product types are supported.
     */
    @NonNull
    String[] getSupportedProductTypes() {
        return iapClient.getSupportedProductTypes();
    }

    /**
     * Checks the product status.
     *
     * @param product product to check
     * @throws IapException if the product is not activated or the product type is not supported.
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked first, so a product that is both inactive and of an unsupported
        // type reports not-activated.
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * Checks the product status.
     *
     * @param product product to check
     * @throws IapException if the product is not activated
     */
    void checkProductActivated(@NonNull IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
            // The failure is logged before it is thrown, so callers need not log it again.
            logFailure("CHECK_PRODUCT", exception, AuditParams.builder().setProduct(product).build());
            throw exception;
        }
    }

    /**
     * Checks the product type.
     *
     * @param productType product type to check
     * @throws IapException if the product type is not supported
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException exception = IapExceptions.newProductTypeNotSupported(productType);
            logFailure("CHECK_PRODUCT", exception);
            throw exception;
        }
    }

    /**
     * Ensures the user id is registered in client.
     *
     * @throws IapException if the user id is not registered in client.
     */
    void ensureUserId() throws IapException {
        // Called only for the check and its failure log; the returned id is dropped.
        getUserId();
    }

    /**
     * Returns the user id.
     *
     * @return user id.
     * @throws IapException if the user id is {@code null} or empty.
     */
    @AnyThread
    @NonNull
    String getUserId() throws IapException {
        // Null and empty are both rejected. The shared USER_ID_NOT_REGISTERED exception is thrown
        // after logging it under CHECK_USER_ID.
        if (!TextUtil.isEmpty(userId)) {
            return userId;
        }

        IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
        logFailure("CHECK_USER_ID", exception);
        throw exception;
    }

    /**
     * Starts an asynchronous setup of In-App Purchase service.
     *
     * @param listener listener to notify when setup is finished.
     */
    @UiThread
    void setup(@NonNull IapService.SetupFinishedListener listener) {
        // The listener is always called with the result, success or not. A failure is audit-logged
        // before the listener runs.
        iapClient.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "OneStore external payment setup was successful.");
                } else {
                    IapLog.d(TAG, "Failed to OneStore external payment setup: " + result);

                    IapException exception = new IapException(result);
                    logFailure("SETUP", exception);
                }

                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Query the list of available product.
     *
     * @return available product list.
     * @throws IapException if the parameter is invalid, field validation fails, etc.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        // Queried with activated set to false. Activation is checked per product by
        // checkProductActivated.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(commonHeaders)
                .build();

        try {
            List<IapProduct> products = iapClient.queryProducts(params);

            return products;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);

            logFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(commonHeaders)
                .build();

        try {
            // A failure is logged with the requested product id, since no product object exists
            // yet.
            IapProduct iapProduct = iapClient.queryCachedProduct(params, productId);

            return iapProduct;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query a product." + e);

            logFailure("QUERY_PRODUCT", e, AuditParams.builder().setProductId(productId).build());
            throw e;
        }
    }

    /**
     * Registers the make purchase request to server on request.
     *
     * @param productDetails Product details.
     * @param countryCode Country code.
     * @param developerPayload The developer payload.
     * @param extras Additional parameters needed to use the payment API (Optional).
     * @return {@link IapReservation} instance.
     * @throws IapException if the parameter is invalid, field validation fails, etc.
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProductDetails productDetails, @NonNull String countryCode, @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        // Runs outside the try, so a missing user id fails before any telephony read or server
        // call. It is logged as CHECK_USER_ID, not as RESERVE_PURCHASE.
        final String userId = getUserId();

        String simOperator = TelephonyInfo.getSimOperator(iapClient.getContext());
        // simOperator is added only when non-empty. A null map is replaced, but a map passed by
        // the caller is changed in place and keeps the key afterwards.
        if (!TextUtil.isEmpty(simOperator)) {
            if (null == extras) {
                extras = new HashMap<>();
            }
            extras.put("simOperator", simOperator);
        }
        try {
            // Price goes from micros to a float. For example, 1,200,000 micros becomes 1.2.
            final ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .setHeaders(commonHeaders)
                    .build();
            final IapReservation result = iapClient.reservePurchase(params);

            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            // Only a successful reservation is logged as an action. Failures are logged with the
            // product details instead.
            logAction("RESERVE_PURCHASE", "Purchase reservation was successful.", AuditParams.builder().setReservation(result).build());
            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);

            logFailure("RESERVE_PURCHASE", e, AuditParams.builder().setProductDetails(productDetails).build());
            throw e;
        }
    }

    /**
     * Launch the payment flow with the given {@link IapReservation}.
     *
     * @param activity {@link Activity}.
     * @param reservation {@link IapReservation} instance.
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapReservation reservation) {
        AuditParams params = AuditParams.builder().setReservation(reservation).build();
        // Logged before the client is called, so the entry exists even if reserve never returns.
        logAction("LAUNCH_PURCHASE", "Launch purchase flow(" + reservation.getProductId() + ").", params);

        iapClient.reserve(activity, reservation);
    }

    /**
     * Verifies the access token issued after in-app is completed.
     *
     * @param accessToken Access token received after in-app is completed.
     * @return In-App Purchase result.
     * @throws IapException if the parameter is invalid, field validation fails, etc.
     */
    @WorkerThread
    IapPurchaseResult verifyAccessToken(@NonNull String accessToken, @NonNull String userId) throws IapException {
        // The user id comes from the argument, not from this task, and is not checked here. A
        // failure is logged with the access token that was sent.
        try {
            QueryExternalPurchaseParams params = QueryExternalPurchaseParams.newBuilder()
                    .setAccessToken(accessToken)
                    .setUserId(userId)
                    .setHeaders(commonHeaders)
                    .build();
            IapPurchaseResult result = iapClient.queryExternalPurchase(params);

            logAction("VERIFY_ACCESS_TOKEN",
                    "Verify access token was successful.",
                    AuditParams.builder()
                            .setPurchase(result.getPurchase())
                            .build());
            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify access token." + e);

            logFailure("VERIFY_ACCESS_TOKEN",
                    e,
                    AuditParams.builder()
                            .setAccessToken(accessToken)
                            .build());
            throw e;
        }
    }

    /**
     * Queries the consumable purchases that the user owns.
     *
     * @param queryAllStores Whether query All Stores
     * @return Consumable purchase list.
     * @throws IapException if the parameter is invalid, field validation fails, etc.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean queryAllStores) throws IapException {
        // Outside the try, so a missing user id is logged as CHECK_USER_ID, not as a query
        // failure.
        final String userId = getUserId();
        final QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .setHeaders(commonHeaders)
                .build();
        try {
            return iapClient.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);

            logFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Queries the activated purchases that the user owns.
     *
     * @param queryAllStores Whether query All Stores
     * @return Activated purchase list.
     * @throws IapException if the parameter is invalid, field validation fails, etc.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean queryAllStores) throws IapException {
        // Outside the try for the same reason as in queryConsumablePurchases.
        final String userId = getUserId();
        final QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .setHeaders(commonHeaders)
                .build();
        try {
            return iapClient.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);

            logFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Creates {@link IapProductDetails} object from {@link IapProduct}.
     *
     * @param iapProduct product
     * @return product details
     */
    @NonNull
    IapProductDetails queryProductDetails(@NonNull IapProduct iapProduct) throws IapException {
        // Pure mapping with no server call. Its failures are still logged under
        // QUERY_PRODUCT_DETAILS.
        try {
            IapProductDetails productDetails = ProductDetailsMapper.toProductDetails(iapProduct);

            return productDetails;
        } catch (IapException e) {
            logFailure("QUERY_PRODUCT_DETAILS", e);

            throw e;
        }
    }

    /**
     * Every audit entry is tagged with taskName and the user id given at construction, which may
     * be null.
     */
    void logAction(@NonNull String action, @NonNull String message) {
        auditLogger.logDebug(taskName, action, message, userId);
    }

    void logAction(@NonNull String action, @NonNull String message, @NonNull AuditParams params) {
        auditLogger.logDebug(taskName, action, message, userId, params);
    }

    /**
     * A null exception message is logged as an empty string.
     */
    void logFailure(@NonNull String action, @NonNull IapException exception) {
        auditLogger.logError(taskName, action, TextUtil.emptyStringIfNull(exception.getMessage()), userId, exception);
    }

    void logFailure(@NonNull String action, @NonNull String message, @NonNull IapException exception) {
        auditLogger.logError(taskName, action, message, userId, exception);
    }

    void logFailure(@NonNull String actionName, @NonNull String message, @NonNull IapException exception, @Nullable AuditParams params) {
        auditLogger.logError(taskName, actionName, message, userId, exception, params);
    }

    void logFailure(@NonNull String action, @NonNull IapException exception, @NonNull AuditParams params) {
        auditLogger.logError(taskName, action, TextUtil.emptyStringIfNull(exception.getMessage()), userId, exception, params);
    }
}
