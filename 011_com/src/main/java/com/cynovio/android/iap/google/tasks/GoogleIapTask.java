/*
 * Runs the Google billing steps of an in-app purchase by delegating each step to a
 * GoogleIapClient: setup, product and SKU queries, reservation, launching the purchase flow,
 * acknowledgement, verification, status change, consumption, and purchase and subscription
 * queries. Around each client call it writes an IapLog line and an audit entry through the
 * AuditLogger. On failure it logs and rethrows the same IapException. Many steps also send a
 * purchase event tagged with a step code (RESERVED, PURCHASING, PURCHASED, VERIFIED, ACKNOWLEDGED,
 * CONSUMED, STATUS_CHANGED, REPROCESS). Failures to send those events are only logged and never
 * reach the caller. The nullable account is the shared user state: steps that need a user go
 * through requireUserId or getRequiredAccount, which throw USER_ID_NOT_REGISTERED when no user is
 * set.
 */
package com.cynovio.android.iap.google.tasks;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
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
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditParams;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.TransactionFactory;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.PurchaseEventParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

import iap.helper.PurchaseHelper;

/**
 * 인앱결제 작업을 수행하는 클래스입니다.
 */
abstract class GoogleIapTask<T> extends IapTask<T> {
    /**
     * Log tag used for every IapLog call in this class.
     */
    public static final String TAG = "GoogleIapTask";
    /**
     * Every billing and server operation is delegated to this client; it also supplies the app key
     * and the supported product types.
     */
    @NonNull
    private final GoogleIapClient client;
    /**
     * Passed as the first argument of every auditLogger call, so all audit entries from one task
     * share this name.
     */
    @NonNull
    private final String taskName;
    /**
     * The three-argument constructor builds this from the client; the test constructor lets a
     * substitute be injected.
     */
    @NonNull
    private final AuditLogger auditLogger;
    /**
     * May be null; every audit entry passes it as-is, and user-dependent steps reject a null
     * account by throwing USER_ID_NOT_REGISTERED.
     */
    @Nullable
    private final IapAccount account;

    /**
     * Non-static inner class, so it can read the enclosing task's client and account; each call
     * builds a fresh reprocessing task that shares them under its own task name.
     */
    class ReprocessTaskFactory {
        IapTask<List<IapPurchaseResult>> createReprocessLegacyPurchasesTask() {
            return new ReprocessLegacyPurchasesTask(client, "REPROCESS_LEGACY_PURCHASES", account);
        }
    }

    /**
     * Production constructor: the audit logger is derived from the same client the task uses.
     */
    GoogleIapTask(@NonNull GoogleIapClient client, @NonNull String taskName, @Nullable IapAccount account) {
        this(client, taskName, account, AuditLogger.createLogger(client));
    }

    /**
     * Test constructor: identical field setup, but the caller chooses the audit logger.
     */
    @VisibleForTesting
    GoogleIapTask(@NonNull GoogleIapClient client,
                  @NonNull String taskName,
                  @Nullable IapAccount account,
                  @NonNull AuditLogger auditLogger) {
        this.client = client;
        this.taskName = taskName;
        this.account = account;
        this.auditLogger = auditLogger;
    }

    /**
     * 활성화되지 않은 {@link IapProduct} 인 경우 {@link IapException} 를 발생시킵니다.
     *
     * @param product 인앱결제 {@link IapProduct}
     * @throws IapException 활성화되지 않은 {@link IapProduct} 인 경우.
     */
    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        // Activated products return at once, without any log or audit entry.
        if (product.isActivated()) {
            return;
        }

        IapException e = IapExceptions.newProductNotActivated(product.getProductId());
        // Unlike logFailure, this audit entry carries the product as parameters, so the rejected
        // product can be identified in the audit trail.
        logAuditExceptionWithParams("CHECK_PRODUCT", e, AuditParams.builder().setProduct(product).build());

        throw e;
    }

    /**
     * 등록된 사용자 아이디 값을 반환합니다.
     * 등록된 사용자 아이디 값이 없으면 {@code null} 를 반환합니다.
     *
     * @return 등록된 사용자 아이디. 등록된 사용자 아이디 값이 없으면 {@code null}.
     */
    @Nullable
    private String getRegisteredUserId() {
        // A null account gives a null id here; the null-or-empty check on the id is left to
        // requireUserId.
        return account != null ? account.getAccountId() : null;
    }

    /**
     * Writes an audit entry with no parameters; a null exception message is replaced through
     * TextUtil.emptyStringIfNull, because the logger takes a message string.
     */
    private void logFailure(@NonNull String action, @NonNull IapException e) {
        auditLogger.logException(taskName, action, TextUtil.emptyStringIfNull(e.getMessage()), account, e);
    }

    /**
     * The product type string is passed unchanged to the client's feature check.
     */
    boolean isSupportedProductType(@NonNull String productType) {
        return client.isFeatureSupported(productType);
    }

    @NonNull
    String[] getSupportedProductTypes() {
        return client.getSupportedProductTypes();
    }

    /**
     * 제품이 활성화되어 있고 지원하는 제품 타입인지 확인합니다.
     *
     * @param product 확인할 {@link IapProduct}.
     * @throws IapException 활성화되지 않았거나 지원하지 않는 제품 타입인 경우.
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked first, so a product that is both inactive and of an unsupported
        // type fails with the not-activated error.
        checkProductActivated(product);
        checkProductTypeSupported(product.getProductType());
    }

    void checkProductTypeSupported(@NonNull String productType) throws IapException {
        if (isSupportedProductType(productType)) {
            return;
        }

        // This failure is audited through logFailure with only the type in the exception, not with
        // product parameters as the activation check does.
        IapException e = IapExceptions.newProductTypeNotSupported(productType);
        logFailure("CHECK_PRODUCT", e);
        throw e;
    }

    @NonNull
    String getAppKey() {
        return client.getAppKey();
    }

    /**
     * 등록된 계정을 반환합니다.
     * 등록된 계정이 없으면 {@link IapException} 가 발생합니다.
     *
     * @return 등록된 계정.
     * @throws IapException 계정이 등록되어 있지 않은 경우.
     */
    @NonNull
    IapAccount getRequiredAccount() throws IapException {
        // Only a null account fails here; unlike requireUserId, the account id's contents are not
        // checked.
        if (account != null) {
            return account;
        }

        // A shared exception constant is thrown, the same one requireUserId throws; both audit it
        // under action CHECK_USER_ID.
        IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
        logFailure("CHECK_USER_ID", e);
        throw e;
    }

    /**
     * 사용자 아이디가 등록되어 있는지 확인합니다.
     *
     * @throws IapException 인앱결제가 사용자 아이디가 등록되어 있지 않은 경우.
     */
    void checkUserRegistered() throws IapException {
        // The returned id is discarded; only the exception matters to callers of this check.
        requireUserId();
    }

    /**
     * 등록된 사용자 아이디를 반환합니다.
     * 등록된 사용자 아이디가 없으면 {@link IapException} 가 발생합니다.
     *
     * @return 등록된 사용자 아이디.
     * @throws IapException 사용자 아이디가 등록되어 있지 않은 경우.
     */
    @AnyThread
    @NonNull
    String requireUserId() throws IapException {
        // The user id comes from the account only; there is no other source for it.
        String userId = getRegisteredUserId();
        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logFailure("CHECK_USER_ID", e);
            throw e;
        }
        return userId;
    }

    /**
     * 스토어 빌링 서비스를 사용하기 위한 셋업 작업을 수행합니다.
     * 셋업 작업이 완료되면 {@link IapService.SetupFinishedListener#onSetupFinished(IapResult)} 가 결과와 함께 호출됩니다.
     *
     * @param listener 셋업 완료 이벤트를 수신할 리스너.
     */
    @UiThread
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        // The callback runs for both outcomes: a failure is wrapped in an IapException only for
        // auditing, and in either case the original result is forwarded to the caller's listener.
        client.setup(new IapClient.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult response) {
                if (response.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + response);
                    IapException e = new IapException(response);
                    logFailure("SETUP", e);
                }
                // Reached on success and failure alike, so the listener is called once for each
                // client callback.
                listener.onSetupFinished(response);
            }
        });
    }

    /**
     * 제품 정보를 가져오기 위한 {@link IapClient#queryProducts(QueryProductDetailsParams)} 작업을 수행합니다.
     *
     * @return 조회된 제품 리스트.
     * @throws IapException 조회를 실패한 경우.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryInactiveProducts() throws IapException {
        // Uses the same params as queryProductById, so the product list and the single-product
        // lookup read under the same activated filter.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(Boolean.FALSE)
                .build();

        try {
            return client.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * 제품 단위 정보를 가져오기 위한 {@link IapClient#getProduct(QueryProductDetailsParams, String)} 작업을 수행합니다.
     *
     * @param productId IAP 서버에서 등록한 제품 아이디.
     * @return 제품 단위 정보를 담는 {@link IapProduct} 객체.
     * @throws IapException 조회에 실패한 경우.
     */
    @WorkerThread
    @NonNull
    IapProduct queryProductById(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(Boolean.FALSE)
                .build();

        try {
            // The failure is audited with the product id alone, because no product object exists
            // when this lookup fails.
            return client.getProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logAuditExceptionWithParams("QUERY_PRODUCT", e, AuditParams.builder().setProductId(productId).build());
            throw e;
        }
    }

    /**
     * 제품 상세 정보를 가져오기 위한 {@link GoogleIapClient#getSkuDetails} 작업을 수행합니다.
     *
     * @param product 조회할 {@link IapProduct}.
     * @return 제품 상세 정보가 포함된 {@link SkuDetails} 객체.
     * @throws IapException 조회에 실패한 경우.
     */
    @WorkerThread
    @NonNull
    SkuDetails querySkuDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The server-side product type is converted to a billing SKU type by PurchaseHelper
            // before the store lookup by product id.
            return client.getSkuDetails(
                    PurchaseHelper.toSkuType(product.getProductType()), product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * 제품 상세 정보를 가져오기 위한 {@link GoogleIapClient#querySkuDetails} 작업을 수행합니다.
     *
     * @param skuType    조회할 SKU 타입.
     * @param productIds 결제 플랫폼에서 등록한 제품 아이디 리스트.
     * @return 제품 아이디와 일치하는 SKU 상세 정보가 담긴 리스트.
     * @throws IapException 조회에 실패한 경우.
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> querySkuDetailsList(
            @NonNull String skuType, @NonNull List<String> productIds) throws IapException {
        try {
            return client.querySkuDetails(skuType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Two-step lookup: first the server product by id, then its store SkuDetails, merged by
     * createProductDetails. Each step audits its own failure before rethrowing, and a non-positive
     * store price ends the call with SERVICE_UNAVAILABLE.
     */
    @WorkerThread
    @NonNull
    IapProductDetails queryProductDetails(@NonNull String productId) throws IapException {
        IapProduct product = queryProductById(productId);
        SkuDetails skuDetails = querySkuDetails(product);

        return createProductDetails(product, skuDetails);
    }

    /**
     * The SKU type is passed straight through; a failure is audited under QUERY_PURCHASES and
     * rethrown.
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String skuType) throws IapException {
        try {
            return client.queryPurchases(skuType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Merging the product and SkuDetails comes first, so a SkuDetails with a price of zero or less
     * fails with SERVICE_UNAVAILABLE before the user check or any reservation request.
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(
            @NonNull IapProduct product,
            @NonNull SkuDetails skuDetails,
            @NonNull String countryCode,
            @Nullable String payload,
            @Nullable Map<String, String> userData) throws IapException {
        IapProductDetails productDetails = createProductDetails(product, skuDetails);
        return reservePurchaseDetails(productDetails, countryCode, payload, userData);
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapReservation reservePurchaseDetails(
            @NonNull IapProductDetails productDetails,
            @NonNull String countryCode,
            @Nullable String payload,
            @Nullable Map<String, String> userData) throws IapException {
        // Called outside the try block, so a missing user is audited by requireUserId under
        // CHECK_USER_ID and not under RESERVE_PURCHASE.
        String userId = requireUserId();

        try {
            // Billing prices are in micros, one million per currency unit; a details amount of
            // 1,990,000 stands for 1.99, and IapHelper turns the micros value into the float price
            // sent to the server.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(payload)
                    .setCountryCode(countryCode)
                    .setExtras(userData)
                    .build();

            // On success an audit entry is written first and then a RESERVED payment event keyed
            // by the reservation's payment sequence; a failed event send does not fail the
            // reservation, because sendPurchaseEvent catches its own errors.
            IapReservation reservation = client.requestReservation(params);
            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());

            logAuditEvent("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    AuditParams.builder().setReservation(reservation).build());
            logReservedEvent(reservation);

            return reservation;

        } catch (IapException e) {
            // Only IapException is handled here; the audit entry records the merged product
            // details so the failed reservation's product and price can be traced.
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            logAuditExceptionWithParams("RESERVE_PURCHASE", e,
                    AuditParams.builder().setProduct(productDetails).build());

            throw e;
        }
    }

    /**
     * Builds the store transaction from a successful reservation and opens the store purchase
     * flow. The audit entry is written before the launch, so the attempt is recorded even if the
     * launch throws.
     */
    @WorkerThread
    void launchPurchaseFlow(
            @NonNull Activity activity, @NonNull SkuDetails product, @NonNull IapReservation reservation)
            throws IapException {
        AuditParams params = AuditParams.builder()
                .setReservation(reservation)
                .build();

        logAuditEvent("LAUNCH_PURCHASE", "Launch purchase flow(" + product.getSku() + ").", params);
        String paymentSeq = reservation.getPaymentSeq();

        try {
            // The reservation's product type and payment sequence go into the profile that the
            // transaction carries into the store flow; resolvePaymentSeq later parses the payment
            // sequence back from a Purchase through PurchaseHelper.
            IapProfile profile = IapProfile.builder()
                    .setProductType(reservation.getProductType())
                    .setPaymentSeq(reservation.getPaymentSeq())
                    .build();

            // getRequiredAccount can throw IapException here; that is outside the JSONException
            // handler, so it propagates with only the CHECK_USER_ID audit entry and no PURCHASING
            // failure event.
            ReservedTransaction transaction = TransactionFactory.reservedTransactionBuilder(profile)
                    .setProductId(reservation.getProductId())
                    .setObfuscatedAccountId(getRequiredAccount().getObfuscatedAccountId())
                    .build();
            // The PURCHASING success event is sent only after this call returns without throwing.
            client.launchPurchaseFlow(activity, product, transaction);

            logPurchasingEvent(paymentSeq);

        } catch (JSONException e) {
            // A JSONException from building the profile or transaction, or from the launch, is
            // converted to an IapException. It is audited and a PURCHASING failure event is sent
            // before rethrowing.
            IapException exception = IapExceptions.newJsonParsingError(e);
            logAuditExceptionWithParams("LAUNCH_PURCHASE", exception, params);

            logPurchasingFailure(paymentSeq);

            throw exception;
        }
    }

    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        // On success this writes the audit entry and then an ACKNOWLEDGED success event; on
        // failure it writes the audit entry and an ACKNOWLEDGED failure event before rethrowing.
        AuditParams params = AuditParams.builder()
                .setBillingPurchase(purchase)
                .build();

        try {
            client.acknowledgePurchase(purchase);
            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getProducts());
            logAuditEvent("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", params);
            logAcknowledgedEvent(purchase);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);
            logAuditExceptionWithParams("ACKNOWLEDGE_PURCHASE", e, params);

            logAcknowledgeFailure(purchase);

            throw e;
        }
    }

    /**
     * Dispatches on the transaction's runtime type. Any other Transaction subtype ends in
     * IllegalStateException, which is not an IapException, so callers that catch only IapException
     * will not catch it.
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(
            @NonNull Purchase purchase, @NonNull Transaction transaction) throws IapException {
        if (transaction instanceof ReservedTransaction) {
            return verifyPurchaseWithTransaction(purchase, (ReservedTransaction) transaction);
        }
        if (transaction instanceof UnreservedTransaction) {
            return verifyPurchaseWithTransactionDetails(purchase, (UnreservedTransaction) transaction);
        }

        throw new IllegalStateException("Transaction could not be processed.");
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchaseWithTransaction(
            @NonNull Purchase purchase, @NonNull ReservedTransaction transaction) throws IapException {
        AuditParams params = AuditParams.builder()
                .setBillingPurchase(purchase)
                .build();

        try {
            // The reserved path sends only product id and user id with the purchase; the
            // unreserved path below also sends price and currency.
            IapPurchase iapPurchase = client.verifyReservedPurchase(
                    purchase, transaction.getProductId(), transaction.getUserId());

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);

            // Success writes the audit entry and a VERIFIED success event; the failure branch
            // sends a VERIFIED failure event.
            logAuditEvent("VERIFY_PURCHASE", "Purchase verification was successful.", params);
            logVerifiedEvent(purchase);

            return iapPurchase;

        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logAuditExceptionWithParams("VERIFY_PURCHASE", e, params);

            logVerifyFailure(purchase);
            throw e;
        }
    }

    /**
     * The unreserved variant writes audit entries on success and failure, but unlike the reserved
     * variant it sends no VERIFIED purchase event in either case.
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchaseWithTransactionDetails(
            @NonNull Purchase purchase, @NonNull UnreservedTransaction transaction) throws IapException {
        AuditParams params = AuditParams.builder()
                .setBillingPurchase(purchase)
                .build();

        try {
            // The price is converted from micros as in reservePurchaseDetails, for example
            // 1,990,000 micros stands for 1.99.
            IapPurchase iapPurchase = client.verifyUnreservedPurchase(
                    purchase, transaction.getProductId(),
                    IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()),
                    transaction.getPriceCurrencyCode(), transaction.getUserId());

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logAuditEvent("VERIFY_PURCHASE", "Purchase verification was successful.", params);

            return iapPurchase;

        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logAuditExceptionWithParams("VERIFY_PURCHASE", e, params);

            throw e;
        }
    }

    /**
     * Asks the server, through the ChangeStatusParams overload of client.consumePurchase, to set
     * the purchase keyed by its access token to VERIFY_COMPLETED; events are keyed by the
     * purchase's payment sequence.
     */
    @WorkerThread
    void completePurchaseVerification(@NonNull IapPurchase purchase) throws IapException {
        AuditParams params = AuditParams.builder()
                .setPurchase(purchase)
                .build();
        ChangeStatusParams statusParams = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();
        String paymentSeq = purchase.getPaymentSequence();

        try {
            client.consumePurchase(statusParams);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());

            logAuditEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", params);
            logStatusChangedEvent(paymentSeq);

        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logAuditExceptionWithParams("CHANGE_PURCHASE_STATUS", e, params);

            // The audit entry and STATUS_CHANGED failure event are written before the code check,
            // so an already-consumed result appears as a failure in the logs even though the
            // method then returns normally.
            logStatusChangeFailure(paymentSeq);

            // 결과 코드가 104 인 경우 예외를 발생시키지 않습니다.
            if (e.getResult().getCode() == IapResult.PURCHASE_ALREADY_CONSUMED) {
                return;
            }

            throw e;
        }
    }

    /**
     * Consumes a store Purchase through the other client.consumePurchase overload; success and
     * failure each write an audit entry and a CONSUMED event, and failure rethrows.
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException {
        AuditParams params = AuditParams.builder()
                .setBillingPurchase(purchase)
                .build();

        try {
            client.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProducts());
            logAuditEvent("CONSUME_PURCHASE", "Purchase consumption was successful.", params);
            logConsumedEvent(purchase);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logAuditExceptionWithParams("CONSUME_PURCHASE", e, params);

            logConsumeFailure(purchase);

            throw e;
        }
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean queryAllStores) throws IapException {
        // The user check runs before the try block, so a missing user is audited as CHECK_USER_ID
        // and not as QUERY_CONSUMABLE_PURCHASES.
        String userId = requireUserId();
        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setQueryAllStores(queryAllStores)
                .setUserId(userId)
                .build();

        try {
            return client.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean queryAllStores) throws IapException {
        // Same order as the consumable query: the user is required first, and only the client
        // call's failure is audited under this action.
        String userId = requireUserId();
        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .build();

        try {
            return client.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            logFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 구독 상태를 조회하기 위한 {@link IapClient#querySubscriptionsStatus(QuerySubscriptionsStatusParams)} 작업을 수행합니다.
     *
     * @param includeExpired 만료된 구독 건 포함 여부.
     * @return 구독 상태가 포함된 {@link IapSubscriptionStatus} 리스트.
     * @throws IapException 조회에 실패한 경우.
     */
    @WorkerThread
    @NonNull
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeExpired) throws IapException {
        // requireUserId throws before any server call when no user is registered.
        String userId = requireUserId();
        QuerySubscriptionsStatusParams params = QuerySubscriptionsStatusParams.newBuilder()
                .setUserId(userId)
                .setIncludeExpiredSubscriptions(includeExpired)
                .build();

        try {
            return client.querySubscriptionsStatus(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);
            logFailure("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    /**
     * The log helpers below each fix a (source, step, status) triple. Helpers taking a Purchase go
     * through logPurchaseEvent and attach its JSON as receipt, while helpers taking a payment
     * sequence send no receipt.
     */
    @WorkerThread
    void logReservedEvent(@NonNull IapReservation reservation) {
        logPaymentEvent(reservation.getPaymentSeq(), "SDK", "RESERVED", "success");
    }

    @WorkerThread
    void logPurchasingEvent(@NonNull String paymentSeq) {
        logPaymentEvent(paymentSeq, "STORE", "PURCHASING", "success");
    }

    @WorkerThread
    void logPurchasingFailure(@NonNull String paymentSeq) {
        logPaymentEvent(paymentSeq, "STORE", "PURCHASING", "fail");
    }

    @WorkerThread
    void logPurchasedEvent(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "success");
    }

    /**
     * A cancellation is recorded under step PURCHASED with status canceled, keyed only by payment
     * sequence.
     */
    @WorkerThread
    void logCanceledEvent(@NonNull String paymentSeq) {
        logPaymentEvent(paymentSeq, "STORE", "PURCHASED", "canceled");
    }

    @WorkerThread
    void logPendingEvent(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "pending");
    }

    @WorkerThread
    void logPurchaseFailure(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "fail");
    }

    @WorkerThread
    void logPurchaseFailureBySeq(@NonNull String paymentSeq) {
        logPaymentEvent(paymentSeq, "STORE", "PURCHASED", "fail");
    }

    @WorkerThread
    void logAcknowledgedEvent(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "success");
    }

    @WorkerThread
    void logAcknowledgeFailure(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "fail");
    }

    @WorkerThread
    void logVerifiedEvent(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "success");
    }

    @WorkerThread
    void logVerifyFailure(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "fail");
    }

    @WorkerThread
    void logStatusChangedEvent(@NonNull String paymentSeq) {
        logPaymentEvent(paymentSeq, "SDK", "STATUS_CHANGED", "success");
    }

    @WorkerThread
    void logStatusChangeFailure(@NonNull String paymentSeq) {
        logPaymentEvent(paymentSeq, "SDK", "STATUS_CHANGED", "fail");
    }

    @WorkerThread
    void logConsumedEvent(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "success");
    }

    @WorkerThread
    void logConsumeFailure(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "fail");
    }

    /**
     * Reprocessing is bracketed with start and end statuses instead of success or fail.
     */
    @WorkerThread
    void logReprocessStart(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "start");
    }

    @WorkerThread
    void logReprocessEnd(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "end");
    }

    /**
     * Purchases that PurchaseHelper reports as purchased without an order id send no event at all.
     * A failure to resolve the payment sequence is audited and swallowed, so this method never
     * throws.
     */
    @WorkerThread
    void logPurchaseEvent(
            @NonNull Purchase purchase, @NonNull String from, @NonNull String step, @NonNull String status) {
        if (PurchaseHelper.isPurchasedWithoutOrderId(purchase)) {
            return;
        }

        try {
            String paymentSeq = resolvePaymentSeq(purchase);
            String receipt = purchase.getOriginalJson();
            sendPurchaseEvent(paymentSeq, from, step, status, receipt);

        } catch (IapException e) {
            String message = "Failed to log purchase event.(" + step + ", " + status + ")";
            IapLog.e(TAG, message + ": " + e);
            logAuditException("LOG_PURCHASE_EVENT", message, e);
        }
    }

    @WorkerThread
    void logPaymentEvent(
            @NonNull String paymentSeq, @NonNull String from, @NonNull String step, @NonNull String status) {
        sendPurchaseEvent(paymentSeq, from, step, status, null);
    }

    @WorkerThread
    void sendPurchaseEvent(
            @NonNull String paymentSeq, @NonNull String from,
            @NonNull String step, @NonNull String status, @Nullable String receipt) {
        // For source STORE and step PURCHASING the message reads "[STORE] Updated purchase
        // transaction state PURCHASING".
        String message = String.format("[%s] Updated purchase transaction state %s", from, step);

        // The occurred time is taken when the event is built, not when the step happened, and the
        // receipt is null for payment events.
        PurchaseEventParams params = PurchaseEventParams.newBuilder()
                .setStoreCode("GG")
                .setCategory("CLIENT")
                .setPaymentSeq(paymentSeq)
                .setStepCode(step)
                .setStatus(status)
                .setMessage(message)
                .setReceipt(receipt)
                .setOccurredTime(System.currentTimeMillis())
                .build();

        // Send failures are logged and audited but not rethrown, so event delivery never
        // interrupts a purchase step.
        try {
            client.sendPurchaseEvent(params);
        } catch (IapException e) {
            String errorMessage =
                    "Failed to log purchase event.(" + paymentSeq + ", " + step + ", " + status + ")";
            IapLog.e(TAG, errorMessage + ": " + e);
            logAuditException("LOG_PURCHASE_EVENT", errorMessage, e);
        }
    }

    /**
     * Kept as its own overridable method so tests can supply the payment sequence without a real
     * purchase.
     */
    @NonNull
    @VisibleForTesting
    String resolvePaymentSeq(@NonNull Purchase purchase) throws IapException {
        return PurchaseHelper.parseObfuscatedProfileId(purchase);
    }

    @NonNull
    IapProductDetails createProductDetails(
            @NonNull IapProduct product, @NonNull SkuDetails skuDetails) throws IapException {

        // A price of zero or less, for example 0 micros, is rejected with SERVICE_UNAVAILABLE
        // before conversion, and no audit entry is written here.
        if (skuDetails.getPriceAmountMicros() <= 0) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }

        return PurchaseHelper.toProductDetails(product, skuDetails);
    }

    /**
     * Any IapException from PurchaseHelper is audited with the billing purchase as parameters,
     * then rethrown unchanged.
     */
    @NonNull
    String getProductIdFromPurchase(@NonNull Purchase purchase) throws IapException {
        try {
            return PurchaseHelper.getSingleProductId(purchase);
        } catch (IapException e) {
            AuditParams params = AuditParams.builder().setBillingPurchase(purchase).build();
            logAuditExceptionWithParams("CHECK_PRODUCT_ID_IN_PURCHASE", e, params);
            throw e;
        }
    }

    /**
     * Returns null instead of throwing, but the audit entry from getProductIdFromPurchase is still
     * written before null is returned.
     */
    @Nullable
    String getProductIdOrNull(@NonNull Purchase purchase) {
        try {
            return getProductIdFromPurchase(purchase);
        } catch (IapException e) {
            return null;
        }
    }

    /**
     * Plain audit entry with no parameters, under this task's name and account.
     */
    void logAction(@NonNull String action, @NonNull String message) {
        auditLogger.log(taskName, action, message, account);
    }

    /**
     * Each call returns a new factory; the tasks it builds share this task's client and account.
     */
    ReprocessTaskFactory getReprocessTaskFactory() {
        return new ReprocessTaskFactory();
    }

    /**
     * Audit entry with structured parameters; the account may be null.
     */
    void logAuditEvent(
            @NonNull String action, @NonNull String message, @NonNull AuditParams params) {

        auditLogger.logWithParams(taskName, action, message, account, params);
    }

    /**
     * Lets the caller supply a message different from the exception's own.
     */
    void logAuditException(
            @NonNull String action, @NonNull String message, @NonNull IapException e) {

        auditLogger.logException(taskName, action, message, account, e);
    }

    void logAuditExceptionWithParams(
            @NonNull String action, @NonNull IapException e, @NonNull AuditParams params) {

        // The message comes from the exception, and a null message is replaced with an empty
        // string for the logger.
        String message = TextUtil.emptyStringIfNull(e.getMessage());
        auditLogger.logExceptionWithParams(taskName, action, message, account, e, params);
    }
}
