/*
 * Base for OneStore in-app purchase tasks. Each helper wraps one OneStoreClient call and builds
 * any request params it needs, adding a fixed market-SDK header to server-bound requests. On
 * success a helper writes a debug audit entry; on IapException it writes an error entry tagged
 * with task name, action name and userId, then rethrows. The helpers chain: reservePurchase
 * returns the IapReservation that launchPurchaseFlow turns into a PaymentTransaction, and
 * verifyPurchase routes that transaction type to reserved verification. Client, task name, user
 * ID, audit logger and header map are fixed at construction and shared by every helper.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseData;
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
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditParams;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v19.transaction.PaymentTransaction;
import com.cynovio.android.iap.onestore.v19.transaction.PurchaseTransaction;
import com.cynovio.android.iap.onestore.v19.transaction.Transaction;
import com.cynovio.android.iap.onestore.v19.util.OneStoreIapHelper;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OneStore IAP task.
 */
abstract class OneStoreIapTask<T> extends IapTask<T> {
    private static final String TAG = "OneStoreIapTask";

    /**
     * Header map passed to each params builder here: product queries, reservation, both
     * verifications, status change and both purchase-list queries. It marks the market SDK version
     * and is never modified after the initializer.
     */
    private final Map<String, String> headers = new HashMap<String, String>() {
        {
            put("X-NHN-TCIAP-MarketSdkVersion", "ONESTORE_V19");
        }
    };
    @NonNull
    private final OneStoreClient iapClient;
    @NonNull
    private final String taskName;
    /**
     * Receives every debug and error audit entry, each stamped with taskName and userId alongside
     * the action name.
     */
    @NonNull
    private final IapAuditLogger auditLogger;
    /**
     * May be null or empty. Log calls pass it through as is, while getUserId turns that case into
     * a USER_ID_NOT_REGISTERED failure for helpers that need a real user.
     */
    @Nullable
    private final String userId;

    /**
     * Production constructor; the audit logger is created from the same client the task uses for
     * IAP calls.
     */
    OneStoreIapTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
            @Nullable String userId) {
        this(iapClient, taskName, userId,
                IapAuditLogger.create(iapClient));
    }

    @VisibleForTesting
    OneStoreIapTask(@NonNull OneStoreClient iapClient, @NonNull String taskName,
            @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        this.iapClient = iapClient;
        this.taskName = taskName;
        this.userId = userId;
        this.auditLogger = iapAuditLogger;
    }

    /**
     * An activated product returns without any logging. An inactive one raises a
     * product-not-activated exception, audited under CHECK_PRODUCT with the product attached.
     */
    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        if (product.isActivated()) {
            return;
        }
        IapException e = IapExceptions.newProductNotActivated(product.getProductId());
        logError("CHECK_PRODUCT", e,
                IapAuditParams.builder()
                        .setProduct(product)
                        .build());
        throw e;
    }

    /**
     * Error entry without extra params. A null exception message becomes an empty string so the
     * logger gets a non-null message.
     */
    private void logError(@NonNull String actionName, @NonNull IapException exception) {
        auditLogger.error(
                taskName,
                actionName,
                TextUtil.emptyStringIfNull(exception.getMessage()),
                userId,
                exception
        );
    }

    /**
     * Delegates to the client's feature check, keyed by the product type string.
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return iapClient.isFeatureSupported(productType);
    }

    @NonNull
    String[] getSupportedProductTypes() {
        return iapClient.getSupportedProductTypes();
    }

    @NonNull
    String getAppKey() {
        return iapClient.getAppKey();
    }

    /**
     * Returns the constructor's userId when it is non-empty. Null or empty writes a CHECK_USER_ID
     * error entry and throws, so this is also the precondition check for user-scoped helpers such
     * as reservePurchase and the purchase-list queries.
     */
    @AnyThread
    @NonNull
    String getUserId() throws IapException {
        if (!TextUtil.isEmpty(userId)) {
            return userId;
        }
        // A field of IapExceptions, so the same exception object is thrown on each failure rather
        // than a new one.
        IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
        logError("CHECK_USER_ID", e);
        throw e;
    }

    /**
     * Called only for its throwing side effect; the returned ID is discarded.
     */
    void checkUserId() throws IapException {
        getUserId();
    }

    /**
     * Audited under the same CHECK_PRODUCT action as the activation check, but without product
     * params.
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (isProductTypeSupported(productType)) {
            return;
        }
        IapException e =
                IapExceptions.newProductTypeNotSupported(productType);
        logError("CHECK_PRODUCT", e);
        throw e;
    }

    /**
     * Activation is checked first, so an inactive product of an unsupported type reports
     * not-activated rather than type-not-supported.
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * Starts the client's setup and reports the result through the listener on success and failure
     * alike. A failed result is wrapped in an IapException only to feed the audit log; nothing is
     * thrown to the caller.
     */
    @UiThread
    void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        iapClient.setup(new IapClient.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException iapException = new IapException(result);
                    logError("SETUP", iapException);
                }
                // Called after logging, so the audit entry exists before the listener acts on the
                // result.
                listener.onSetupFinished(result);
            }
        });
    }

    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        // Same params as queryProduct: activated flag false plus the shared headers.
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(headers)
                .build();
        try {
            return iapClient.queryProducts(queryParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(headers)
                .build();
        try {
            // The product ID travels as a separate argument, not inside the query params.
            return iapClient.getProduct(queryParams, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            // Unlike the list query, the failing product ID is attached to the audit entry.
            logError("QUERY_PRODUCT", e,
                    IapAuditParams.builder()
                            .setProductId(productId)
                            .build());
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    List<ProductDetail> queryProductDetails(@NonNull String productType,
            @NonNull List<String> productIds) throws IapException {
        try {
            // productType is forwarded unchanged, whereas queryProductDetail converts it with
            // OneStoreIapHelper. Callers of this list form must pass the type the client expects.
            return iapClient.queryProductDetails(
                    productType,
                    productIds
            );
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Converts the IapProduct's type with OneStoreIapHelper.toPurchaseType before asking the
     * client for a single product's details.
     */
    @WorkerThread
    @NonNull
    ProductDetail queryProductDetail(@NonNull IapProduct product) throws IapException {
        try {
            return iapClient.queryProductDetail(
                    OneStoreIapHelper.toPurchaseType(product.getProductType())
                    , product.getProductId()
            );
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * The type string is forwarded unchanged, and the client's list is returned as is.
     */
    @WorkerThread
    @NonNull
    List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return iapClient.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logError("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Resolves the user first, then merges product and store detail into IapProductDetails. The
     * server reservation request carries ID, type, price, currency, user, payload, country, extras
     * and headers. The returned reservation supplies the payment sequence that launchPurchaseFlow
     * needs.
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProduct product,
            @NonNull ProductDetail productDetail,
            @NonNull String countryCode,
            @Nullable String developerPayload,
            @Nullable Map<String, String> extras) throws IapException {

        String userId = getUserId();
        // Runs outside the try, so a conversion failure propagates without a RESERVE_PURCHASE
        // audit entry.
        IapProductDetails iapProductDetails = toProductDetails(product, productDetail);

        try {
            ReservationParams reservationParams = ReservationParams.newBuilder()
                    .setProductId(iapProductDetails.getProductId())
                    .setProductType(iapProductDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(
                            iapProductDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(iapProductDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .setHeaders(headers)
                    .build();
            IapReservation iapReservation = iapClient.requestReservation(reservationParams);
            IapLog.d(TAG, "Purchase reservation was successful: "
                    + iapProductDetails.getProductId());
            // Success is audited with the returned reservation; failure is audited with the
            // product details instead, since no reservation exists then.
            logInfo("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    IapAuditParams.builder()
                            .setReservation(iapReservation)
                            .build());
            return iapReservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            logError("RESERVE_PURCHASE", e,
                    IapAuditParams.builder()
                            .setProduct(iapProductDetails)
                            .build());
            throw e;
        }
    }

    /**
     * Builds a PaymentTransaction from the reservation's product type, product ID and payment
     * sequence, then starts the client's purchase UI with it. verifyPurchase later recognizes this
     * transaction type and sends its payment sequence to reserved verification.
     */
    void launchPurchaseFlow(@NonNull Activity activity,
            @NonNull ProductDetail productDetail,
            @NonNull IapReservation iapReservation) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .setReservation(iapReservation)
                .build();
        // The attempt is audited before the client call, so the log records it even when launching
        // throws.
        logInfo("LAUNCH_PURCHASE",
                "Launch purchase flow(" + productDetail.getProductId() + ").",
                auditParams);
        PaymentTransaction productRequest =
                PaymentTransaction.builder()
                        .setProductType(iapReservation.getProductType())
                        .setProductId(iapReservation.getProductId())
                        .setPaymentSeq(iapReservation.getPaymentSeq())
                        .build();
        try {
            iapClient.launchPurchaseFlow(activity, productDetail, productRequest);
        } catch (IapException e) {
            logError("LAUNCH_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Same log-then-call shape as launchPurchaseFlow, but the entries carry empty params because
     * no product or reservation is involved.
     */
    void launchLoginFlow(@NonNull Activity activity) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .build();
        logInfo("LAUNCH_LOGIN", "Launch login flow", auditParams);
        try {
            iapClient.showLoginFlow(activity);
        } catch (IapException e) {
            logError("LAUNCH_LOGIN", e, auditParams);
            throw e;
        }
    }

    /**
     * Identical pattern to launchLoginFlow, aimed at the client's update-or-install flow.
     */
    void launchUpdateOrInstallFlow(@NonNull Activity activity) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .build();
        logInfo("LAUNCH_UPDATE_OR_INSTALL",
                "Launch update or install flow", auditParams);
        try {
            iapClient.showUpdateOrInstallFlow(activity);
        } catch (IapException e) {
            logError("LAUNCH_UPDATE_OR_INSTALL", e, auditParams);
            throw e;
        }
    }

    /**
     * Returns the client's acknowledged PurchaseData, not the argument. Both success and failure
     * are audited with the input purchase.
     */
    @WorkerThread
    @NonNull
    PurchaseData acknowledgePurchase(@NonNull PurchaseData purchaseData) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .setPurchaseData(purchaseData)
                .build();
        try {
            PurchaseData acknowledgedPurchase =
                    iapClient.acknowledgePurchase(purchaseData);
            IapLog.d(TAG, "Purchase acknowledgement was successful: "
                    + purchaseData.getProductId());
            logInfo("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.",
                    auditParams);
            return acknowledgedPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);
            logError("ACKNOWLEDGE_PURCHASE", e, auditParams);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull PurchaseData purchaseData,
            @NonNull Transaction transaction) throws IapException {
        // Dispatches on the transaction's runtime type. Any other Transaction subtype gets an
        // unchecked IllegalStateException, which is not written to the audit log.
        if (transaction instanceof PaymentTransaction) {
            return verifyReservedPurchase(purchaseData, (PaymentTransaction) transaction);
        } else if (transaction instanceof PurchaseTransaction) {
            return verifyUnreservedPurchase(purchaseData, (PurchaseTransaction) transaction);
        }
        throw new IllegalStateException("Transaction could not be processed.");
    }

    /**
     * Sends the transaction's payment sequence with the purchase's original JSON and signature.
     * Unlike unreserved verification, no user ID, price or country is included, because the
     * reservation already recorded them on the server.
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull PurchaseData purchaseData,
            @NonNull PaymentTransaction transaction) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .setPurchaseData(purchaseData)
                .build();
        ReservedVerificationParams verificationParams =
                ReservedVerificationParams.newBuilder()
                        .setProductId(purchaseData.getProductId())
                        .setPaymentSequence(transaction.getPaymentSeq())
                        .setPurchaseData(purchaseData.getOriginalJson())
                        .setPurchaseSignature(purchaseData.getSignature())
                        .setHeaders(headers)
                        .build();
        try {
            IapPurchase iapPurchase = iapClient.verifyReservedPurchase(verificationParams);
            IapLog.d(TAG, "Purchase verification was successful: " + purchaseData);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Without a reservation, price, currency and user ID come from the PurchaseTransaction and the
     * country code from the client. They are sent with the purchase's original JSON and signature.
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull PurchaseData purchaseData,
            @NonNull PurchaseTransaction transaction) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .setPurchaseData(purchaseData)
                .build();
        UnreservedVerificationParams verificationParams =
                UnreservedVerificationParams.newBuilder()
                        .setProductId(purchaseData.getProductId())
                        .setPurchaseData(purchaseData.getOriginalJson())
                        .setPurchaseSignature(purchaseData.getSignature())
                        .setPrice(IapHelper.priceFloatValueOfMicros(
                                transaction.getPriceAmountMicros()))
                        .setPriceCurrencyCode(transaction.getPriceCurrencyCode())
                        .setUserId(transaction.getUserId())
                        .setCountryCode(iapClient.getCountryCode())
                        .setHeaders(headers)
                        .build();
        try {
            IapPurchase iapPurchase = iapClient.verifyUnreservedPurchase(verificationParams);
            IapLog.d(TAG, "Purchase verification was successful: " + purchaseData);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Marks a verified purchase VERIFY_COMPLETED by its access token. It goes through the client's
     * consumePurchase overload that takes ChangeStatusParams, not the PurchaseData overload used
     * by consumePurchase below.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .setPurchase(purchase)
                .build();
        ChangeStatusParams statusParams = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .setHeaders(headers)
                .build();
        try {
            iapClient.consumePurchase(statusParams);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logInfo("CHANGE_PURCHASE_STATUS", "Purchase status changing was" +
                    " successful.", auditParams);
        } catch (IapException e) {
            // The error entry is written before the code check, so a tolerated result still
            // appears in the audit log.
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logError("CHANGE_PURCHASE_STATUS", e, auditParams);
            // Result code 104 is not treated as a failure.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * Consumes a store purchase through the client's PurchaseData overload and returns the
     * client's result. Success and failure are audited with the input purchase.
     */
    @WorkerThread
    PurchaseData consumePurchase(@NonNull PurchaseData purchaseData) throws IapException {
        IapAuditParams auditParams = IapAuditParams.builder()
                .setPurchaseData(purchaseData)
                .build();
        try {
            PurchaseData consumedPurchase =
                    iapClient.consumePurchase(purchaseData);
            IapLog.d(TAG, "Purchase consumption was successful: "
                    + purchaseData.getProductId());
            logInfo("CONSUME_PURCHASE", "Purchase consumption was successful.",
                    auditParams);
            return consumedPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logError("CONSUME_PURCHASE", e, auditParams);
            throw e;
        }
    }

    /**
     * Fails through getUserId before any request when no user ID is set. isQueryAllStores is
     * copied straight into the params.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean isQueryAllStores) throws IapException {
        String userId = getUserId();
        QueryConsumablePurchasesParams purchasesParams =
                new QueryConsumablePurchasesParams.Builder()
                        .setUserId(userId)
                        .setQueryAllStores(isQueryAllStores)
                        .setHeaders(headers)
                        .build();
        try {
            return iapClient.queryConsumablePurchases(purchasesParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Same flow as queryConsumablePurchases; only the params type, client method and audit action
     * differ.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean isQueryAllStores) throws IapException {
        String userId = getUserId();
        QueryActivatedPurchasesParams purchasesParams =
                new QueryActivatedPurchasesParams.Builder()
                        .setUserId(userId)
                        .setQueryAllStores(isQueryAllStores)
                        .setHeaders(headers)
                        .build();
        try {
            return iapClient.queryActivatedPurchases(purchasesParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            logError("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Used by reservePurchase outside its try block, so an IapException from the helper is not
     * audited here.
     */
    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct product,
            @NonNull ProductDetail productDetail) throws IapException {
        return OneStoreIapHelper.createProductDetails(product, productDetail);
    }

    /**
     * Both logInfo overloads write through auditLogger.debug; they differ only in whether audit
     * params are attached.
     */
    void logInfo(@NonNull String actionName, @NonNull String message) {
        auditLogger.debug(
                taskName,
                actionName,
                message,
                userId
        );
    }

    void logInfo(@NonNull String actionName, @NonNull String message,
            @NonNull IapAuditParams params) {
        auditLogger.debug(
                taskName,
                actionName,
                message,
                userId,
                params
        );
    }

    /**
     * Unlike the private two-argument logError, this overload takes the message explicitly instead
     * of deriving it from the exception.
     */
    void logError(@NonNull String actionName, @NonNull String message,
            @NonNull IapException exception) {
        auditLogger.error(
                taskName,
                actionName,
                message,
                userId,
                exception
        );
    }

    /**
     * Used where an entry should name the product, reservation or purchase involved. The message
     * comes from the exception, with null turned into an empty string.
     */
    void logError(@NonNull String actionName, @NonNull IapException exception,
            @NonNull IapAuditParams params) {
        auditLogger.error(
                taskName,
                actionName,
                TextUtil.emptyStringIfNull(exception.getMessage()),
                userId,
                exception,
                params
        );
    }
}
