/*
 * Gives the MyCard task subclasses shared steps that wrap calls on one MyCardIapClient: checking
 * the registered user id, setup, product and purchase queries, reservation, launch and
 * verification. Each step that catches an IapException logs it, writes an error audit entry tagged
 * with the task name and an action name, and rethrows the same exception, so callers see the
 * client's error unchanged. Successful reservation, launch and verification write debug audit
 * entries. The client, task name, user id and audit logger are fixed at construction and shared by
 * every helper, and steps that need the user id call getUserId, which throws when none is set.
 */
package com.cynovio.android.iap.mycard.tasks;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.mobill.MyCardMobillReservationParams;
import com.cynovio.android.iap.mobill.MyCardMobillVerificationParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mycard.IapReservation;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.MyCardPurchaseResult;
import com.cynovio.android.iap.mycard.MyCardTransaction;
import com.cynovio.android.iap.mycard.audit.AuditLogger;
import com.cynovio.android.iap.mycard.audit.AuditParams;
import mycard.helper.MyCardIapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

/**
 * The abstract MyCardIapTask class <code>{@link MyCardIapTask}</code> is base class
 * to implement the MyCard IAP task.
 *
 */
abstract class MyCardIapTask<T> extends IapTask<T> {

    private static final String TAG = "MyCardIapTask";

    @NonNull
    private final MyCardIapClient iapClient;
    @NonNull
    private final String taskName;
    @Nullable
    private final String userId;
    @NonNull
    private final AuditLogger iapAuditLogger;

    /**
     * Lets a caller supply the audit logger; the three-argument constructor instead builds one
     * from the client with AuditLogger.create.
     */
    @VisibleForTesting
    MyCardIapTask(@NonNull MyCardIapClient iapClient, @NonNull String taskName,
                  @Nullable String userId, @NonNull AuditLogger iapAuditLogger) {
        this.iapClient = iapClient;
        this.taskName = taskName;
        this.userId = userId;
        this.iapAuditLogger = iapAuditLogger;
    }

    MyCardIapTask(@NonNull MyCardIapClient iapClient, @NonNull String taskName, @Nullable String userId) {
        this(iapClient, taskName, userId, AuditLogger.create(iapClient));
    }

    /**
     * Used only for its side effect: getUserId audits and throws when no user id is set, and the
     * returned value is dropped.
     */
    @AnyThread
    void checkUserId() throws IapException {
        getUserId();
    }

    @AnyThread
    @NonNull String getUserId() throws IapException {
        // An id that TextUtil.isEmpty does not flag is returned as given at construction;
        // otherwise the shared USER_ID_NOT_REGISTERED exception is audited under CHECK_USER_ID and
        // thrown.
        String registeredUserId = this.userId;
        if (!TextUtil.isEmpty(registeredUserId)) {
            return registeredUserId;
        }

        IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
        logAudit("CHECK_USER_ID", exception);

        throw exception;
    }

    @UiThread
    void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        // Wraps the caller's listener: the result is logged, a failure is also audited as SETUP,
        // and the listener is called in both cases with the original result.
        iapClient.startSetup(iapResult -> {
            if (iapResult.isSuccess()) {
                IapLog.d(TAG, "Billing setup was successful.");
            } else {
                IapLog.d(TAG, "Failed to billing setup: " + iapResult);
                logAudit("SETUP", new IapException(iapResult));
            }
            listener.onSetupFinished(iapResult);
        });
    }

    @WorkerThread
    @NonNull List<IapProduct> queryProducts() throws IapException {
        // Both product queries build the same params with activated set to false; queryProducts
        // asks the client for the list, queryProduct asks for one cached product by id.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();

        try {
            return iapClient.queryProducts(params);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product list." + exception);
            logAudit("QUERY_PRODUCTS", exception);
            throw exception;
        }
    }

    @WorkerThread
    @NonNull IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();

        try {
            return iapClient.queryCachedProduct(params, productId);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query a product." + exception);
            // The product id goes into the audit params so a failed lookup can be traced to the
            // requested product.
            logAudit("QUERY_PRODUCT", exception, AuditParams.builder().setProductId(productId).build());
            throw exception;
        }
    }

    @WorkerThread
    @NonNull IapReservation reservePurchase(@NonNull IapProductDetails productDetails,
                                            @NonNull String countryCode,
                                            @Nullable String developerPayload,
                                            @Nullable Map<String, String> extras,
                                            boolean isTestMode) throws IapException {
        // Called before the try, so a missing user id is audited as CHECK_USER_ID rather than as a
        // reservation failure.
        String userId = getUserId();

        try {
            MyCardMobillReservationParams params = MyCardMobillReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setTestMode(isTestMode)
                    .setExtras(extras)
                    .build();
            // Product id and type come from the converted details, not from the raw product.
            IapReservation reservation = iapClient.reservePurchase(params);

            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            logAudit("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    AuditParams.builder().setReservation(reservation).build());
            return reservation;
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to reserve purchase." + exception);
            logAudit("RESERVE_PURCHASE", exception,
                    AuditParams.builder().setProductId(productDetails.getProductId()).build());
            throw exception;
        }
    }

    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull IapReservation iapReservation,
                            boolean isTestMode) {
        // The launch is audited before the client call, so the entry is written even if
        // launchPurchase throws an unchecked exception; no IapException is declared here.
        AuditParams auditParams = AuditParams.builder().setReservation(iapReservation).build();
        logAudit("LAUNCH_PURCHASE", "Launch purchase flow(" + iapReservation.getProductId() + ").", auditParams);
        iapClient.launchPurchase(activity, iapReservation, isTestMode);
    }

    @WorkerThread
    @NonNull IapPurchase verifyPurchase(@NonNull MyCardPurchaseResult purchase,
                                        @NonNull MyCardTransaction transaction) throws IapException {
        // The same audit params, built from the transaction's product id and the purchase receipt,
        // are used for both the success and the failure entry.
        AuditParams auditParams = AuditParams.builder()
                .setProductId(transaction.getProductId())
                .setReceipt(purchase)
                .build();

        // Verification sends the transaction's access token and auth code together with the
        // purchase's JSON string.
        MyCardMobillVerificationParams params = MyCardMobillVerificationParams.newBuilder()
                .setAccessToken(transaction.getAccessToken())
                .setAuthCode(transaction.getAuthCode())
                .setPurchaseData(purchase.getJsonString())
                .build();

        try {
            IapPurchase iapPurchase = iapClient.verifyPurchase(params);
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logAudit("VERIFY_PURCHASE", "Purchase verification was successful.", auditParams);
            return iapPurchase;
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to verify purchase: " + exception);
            logAudit("VERIFY_PURCHASE", exception, auditParams);
            throw exception;
        }
    }

    @WorkerThread
    @NonNull List<IapPurchase> queryConsumablePurchases(boolean isQueryAllStores) throws IapException {
        // The user id is required; the all-stores flag is passed to the client unchanged.
        String userId = getUserId();

        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(isQueryAllStores)
                .build();

        try {
            return iapClient.queryConsumablePurchases(params);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + exception);
            logAudit("QUERY_CONSUMABLE_PURCHASES", exception);
            throw exception;
        }
    }

    @WorkerThread
    @NonNull List<IapPurchase> queryActivatedPurchases(boolean isQueryAllStores) throws IapException {
        String userId = getUserId();

        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(isQueryAllStores)
                .build();

        try {
            return iapClient.queryActivatedPurchases(params);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query activated purchases: " + exception);
            logAudit("QUERY_ACTIVATED_PURCHASES", exception);
            throw exception;
        }
    }

    /**
     * Both product-type helpers defer to the client, so the supported set is whatever it reports.
     */
    @NonNull String[] getSupportedProductTypes() {
        return iapClient.getSupportedProductTypes();
    }

    boolean isSupportedProductType(@NonNull String productType) {
        return iapClient.isSupportedProductType(productType);
    }

    /**
     * Converts with MyCardIapHelper; a conversion failure is audited as QUERY_PRODUCT_DETAILS and
     * rethrown.
     */
    @NonNull IapProductDetails getProductDetails(@NonNull IapProduct iapProduct) throws IapException {
        try {
            return MyCardIapHelper.toProductDetails(iapProduct);
        } catch (IapException e) {
            logAudit("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked before type, so an inactive product of an unsupported type fails
        // as not activated.
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    void checkProductActivated(@NonNull IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
            // The whole product goes into the audit params here; the type check below audits only
            // the exception.
            logAudit("CHECK_PRODUCT", exception, AuditParams.builder().setProduct(product).build());
            throw exception;
        }
    }

    void checkProductType(@NonNull String productType) throws IapException {
        if (!isSupportedProductType(productType)) {
            IapException exception = IapExceptions.newProductTypeNotSupported(productType);
            logAudit("CHECK_PRODUCT", exception);
            throw exception;
        }
    }

    /**
     * These overloads differ only in what goes into the entry: a title alone goes to logDebug, an
     * exception goes to logError, and when no title is given the exception's message becomes the
     * title, with null turned into an empty string.
     */
    void logAudit(@NonNull String actionName, @NonNull String title) {
        iapAuditLogger.logDebug(taskName, actionName, title, userId);
    }

    void logAudit(@NonNull String actionName, @NonNull String title, @NonNull AuditParams auditParams) {
        iapAuditLogger.logDebug(taskName, actionName, title, userId, auditParams);
    }

    void logAudit(@NonNull String actionName, @NonNull IapException exception) {
        iapAuditLogger.logError(taskName, actionName, TextUtil.emptyStringIfNull(exception.getMessage()), userId, exception);
    }

    void logAudit(@NonNull String actionName, @NonNull String title, @NonNull IapException exception) {
        iapAuditLogger.logError(taskName, actionName, title, userId, exception);
    }

    void logAudit(@NonNull String actionName, @NonNull IapException exception, @NonNull AuditParams auditParams) {
        iapAuditLogger.logError(taskName, actionName, TextUtil.emptyStringIfNull(exception.getMessage()),
                userId, exception, auditParams);
    }
}
