package com.cynovio.android.iap.onestore.tasks;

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
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.mobill.ActivationConfig;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.PurchaseEventParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditEventBuilder;
import com.cynovio.android.iap.onestore.audit.AuditLogger;
import com.cynovio.android.iap.onestore.payloads.DeveloperPayload;
import com.cynovio.android.iap.onestore.payloads.DeveloperPayloadFactory;
import com.cynovio.android.iap.onestore.transaction.PurchaseRequest;
import com.cynovio.android.iap.onestore.transaction.PurchaseTransaction;
import com.cynovio.android.iap.onestore.transaction.Transaction;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import sellefen.ProductUtils;

import org.json.JSONException;

/**
 * IAP 작업 구현을 위한 추상 클래스.
 */
abstract class OneStoreIapTask<T> extends IapTask<T> {
    private static final String TAG = "OneStoreIapTask";

    @NonNull
    private final OneStoreClient client;

    @NonNull
    private final AuditLogger auditLogger;

    @Nullable
    private final String userId;

    @NonNull
    private final String taskName;

    /**
     * The production constructor derives its audit logger from the client. The test constructor
     * below lets a logger be injected.
     */
    OneStoreIapTask(@NonNull OneStoreClient client, @NonNull String taskName, @Nullable String userId) {
        this(client, taskName, userId, AuditLogger.create(client));
    }

    @VisibleForTesting
    OneStoreIapTask(@NonNull OneStoreClient client, @NonNull String taskName, @Nullable String userId,
                    @NonNull AuditLogger auditLogger) {
        this.client = client;
        this.taskName = taskName;
        this.userId = userId;
        this.auditLogger = auditLogger;
    }

    @NonNull
    String[] getSupportedProductTypes() {
        return client.getSupportedProductTypes();
    }

    @NonNull
    String getStoreCode() {
        // The store code reported to callers is the client's app id.
        return client.getAppId();
    }

    /**
     * IAP 이용에 필요한 사용자 식별 정보가 있는지 확인한다.
     *
     * @return 사용자 식별 정보
     * @throws IapException 사용자 식별 정보가 없으면 IapException 발생.
     */
    @AnyThread
    @NonNull
    String requireUserId() throws IapException {
        // Both null and empty user ids are rejected. The exception is a shared static instance, so
        // every failure throws the same object after it is audited as CHECK_USER_ID.
        if (TextUtil.isEmpty(userId)) {
            final IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;

            logAction("CHECK_USER_ID", exception);

            throw exception;
        }
        return userId;
    }

    /**
     * IAP 이용에 필요한 사용자 식별 정보가 있는지 확인한다.
     *
     * @throws IapException 사용자 식별 정보가 없으면 IapException 발생.
     */
    void validateUserId() throws IapException {
        // Same check as requireUserId, for callers that do not need the id value.
        requireUserId();
    }

    /**
     * 지원하는 상품 종류인지 확인한다.
     *
     * @param productType 상품 종류
     * @return 지원 가능한 상품 종류면 true, 아니면 false
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return client.isFeatureSupported(productType);
    }

    /**
     * IAP SDK 에서 지원하는 상품 종류인지 확인한다.
     *
     * @param productType 상품 종류
     * @throws IapException 지원하지 않는 상품 종류일 경우 IapException 발생
     */
    void ensureProductTypeSupported(@NonNull String productType) throws IapException {
        // Support is decided by the store client's feature check for this product type string.
        if (!isProductTypeSupported(productType)) {
            final IapException exception = IapExceptions.newProductTypeNotSupported(productType);

            logAction("CHECK_PRODUCT", exception);

            throw exception;
        }
    }

    /**
     * 상품이 지원 대상인지 확인한다.
     *
     * @param product 상품 객체
     * @throws IapException 지원하는 상품이 아닐 경우
     */
    void validateProduct(@NonNull IapProduct product) throws IapException {
        // 비활성화된 상품인 경우
        ensureProductActivated(product);

        // 지원하지 않는 상품 종류인 경우
        ensureProductTypeSupported(product.getProductType());
    }

    /**
     * 상품이 활성화된 상태인지 확인한다.
     *
     * @param product 상품 객체
     * @throws IapException 비활성화 상품인 경우
     */
    private void ensureProductActivated(@NonNull IapProduct product) throws IapException {
        // This check runs before the product type check in validateProduct. An inactive product
        // therefore fails as not activated even when its type is also unsupported.
        if (!product.isActivated()) {
            final IapException exception = IapExceptions.newProductNotActivated(product.getProductId());

            // error log
            recordAuditErrorWithParams("CHECK_PRODUCT", exception, AuditEventBuilder.builder()
                    .product(product)
                    .build());

            throw exception;
        }
    }

    /**
     * IAP SDK 를 초기화 한다.
     *
     * @param listener SDK 초기화 결과 콜백 함수
     */
    @UiThread
    void setup(@NonNull IapService.SetupFinishedListener listener) {
        // The listener is called on both success and failure. On failure, the error is logged and
        // audited before the listener runs.
        client.setup(new IapClient.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);

                    // error log
                    final IapException exception = new IapException(result);
                    logAction("SETUP", exception);
                }

                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * IAP SDK 에 등록된 상품 리스트를 조회한다.
     *
     * @return 상품 리스트
     * @throws IapException 상품 리스트 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        // queryProduct builds an identical config. Change both together so the list query and the
        // single-product query stay consistent.
        final ActivationConfig config = ActivationConfig.newBuilder()
                .setActivated(Boolean.FALSE)
                .build();

        try {
            return client.queryProducts(config);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);

            // error log
            logAction("QUERY_PRODUCTS", e);

            throw e;
        }
    }

    /**
     * IAP SDK 에 등록된 상품 하나를 조회한다.
     *
     * @param productId 상품 ID
     * @return 상품
     * @throws IapException 상품 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        final ActivationConfig config = ActivationConfig.newBuilder()
                .setActivated(Boolean.FALSE)
                .build();

        try {
            // Failures are audited with the requested product id, unlike the list query, which
            // records only the exception.
            return client.getProduct(config, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);

            // error log
            recordAuditErrorWithParams("QUERY_PRODUCT", e, AuditEventBuilder.builder()
                    .productId(productId)
                    .build());

            throw e;
        }
    }

    /**
     * 상점에 등록된 상품 정보 리스트를 조회한다.
     *
     * @param productType 상품 종류
     * @param productIds  상품 아이디 리스트
     * @return 상품 정보 리스트
     * @throws IapException 상품 정보 리스트 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    List<ProductDetail> queryProductDetails(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return client.queryProductDetails(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);

            // error log
            logAction("QUERY_PRODUCTS_DETAILS", e);

            throw e;
        }
    }

    /**
     * 상점에 등록된 상품 정보를 조회한다.
     *
     * @param product 상품
     * @return 상품 정보
     * @throws IapException 상품 정보 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    ProductDetail queryProductDetail(@NonNull IapProduct product) throws IapException {
        try {
            // The SDK product type is converted to the store's product type before the store is
            // queried.
            return client.queryProductDetail(ProductUtils.toProductType(product.getProductType()),
                    product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);

            // error log
            logAction("QUERY_PRODUCT_DETAILS", e);

            throw e;
        }
    }

    /**
     * 사용자의 구매 내역을 조회한다.
     *
     * @param productType 상품 종류
     * @return 구매 내역 리스트
     * @throws IapException 구매 내역 리스트 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return client.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);

            // error log
            logAction("QUERY_PURCHASES", e);

            throw e;
        }
    }

    /**
     * 구매 예약을 수행한다.
     *
     * @param iapProduct    Iap 상품 정보
     * @param productDetail 상점 등록된 상품 정보
     * @param countryCode   국가 코드
     * @param extras        추가 정보
     * @param payload       개발자 payload
     * @return IAP 예약 결과
     * @throws IapException 사용자 식별 정보가 없거나 구매 예약에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProduct iapProduct, @NonNull ProductDetail productDetail,
                                   @NonNull String countryCode, @Nullable String payload, @Nullable Map<String, String> extras) throws IapException {
        // The user id is checked before anything else, so a missing id fails as CHECK_USER_ID
        // without contacting the store or server.
        final String userId = requireUserId();
        // Conversion runs outside the try block, so a conversion failure propagates without a
        // RESERVE_PURCHASE error record.
        final IapProductDetails productDetails = toProductDetails(iapProduct, productDetail);

        try {
            final ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(payload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .build();

            // The success audit and the RESERVED event are written only after the server returns a
            // reservation, and both use its payment sequence.
            final IapReservation result = client.requestReservation(params);

            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());

            // audit log
            recordAuditWithParams("RESERVE_PURCHASE", "Purchase reservation was successful.", AuditEventBuilder.builder()
                    .reservation(result)
                    .build());

            // log
            logReserved(result);

            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);

            // error log
            recordAuditErrorWithParams("RESERVE_PURCHASE", e, AuditEventBuilder.builder()
                    .productDetails(productDetails)
                    .build());

            throw e;
        }
    }

    /**
     * 결제 절차를 시작한다.
     *
     * @param activity      액티비티
     * @param productDetail 상품 정보
     * @param iapReservation   결제 요청 정보
     * @throws IapException 결제 절차 시작 실패 시 IapException 발생
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull ProductDetail productDetail,
                            @NonNull IapReservation iapReservation) throws IapException {
        // One built event is shared by the start, success and error audit records, so every record
        // for this launch carries the same reservation data.
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder()
                .reservation(iapReservation)
                .build();

        // audit log
        recordAuditWithParams("LAUNCH_PURCHASE", "Launch purchase flow(" + productDetail.getProductId() + ").", eventBuilder);

        // Building a PurchaseTransaction, rather than a PurchaseRequest, is what later routes the
        // result to reserved verification.
        final PurchaseTransaction transaction = PurchaseTransaction.builder()
                .productType(iapReservation.getProductType())
                .productId(iapReservation.getProductId())
                .paymentSeq(iapReservation.getPaymentSeq())
                .build();

        try {
            // PURCHASING "success" is logged only if the launch call returns without throwing.
            // Otherwise PURCHASING "fail" is logged before the exception is rethrown.
            client.launchPurchaseFlow(activity, productDetail, transaction);

            // log
            logPurchasing(iapReservation.getPaymentSeq());
        } catch (IapException e) {
            // error log
            recordAuditErrorWithParams("LAUNCH_PURCHASE", e, eventBuilder);

            // log
            logPurchasingFailed(iapReservation.getPaymentSeq());

            throw e;
        }
    }

    /**
     * 로그인 절차를 시작한다.
     *
     * @param activity 액티비티
     * @throws IapException 로그인 절차 시작 실패시 IapException 발생
     */
    void launchLoginFlow(@NonNull Activity activity) throws IapException {
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder().build();

        // audit log
        recordAuditWithParams("LAUNCH_LOGIN", "Launch login flow", eventBuilder);

        try {
            client.launchLoginFlow(activity);
        } catch (IapException e) {
            // error log
            recordAuditErrorWithParams("LAUNCH_LOGIN", e, eventBuilder);

            throw e;
        }
    }

    /**
     * 업데이트/설치 절차를 시작한다.
     *
     * @param activity 액티비티
     * @throws IapException 업데이트/설치 절차 시작 실패시 IapException 발생
     */
    void launchUpdateOrInstallFlow(@NonNull Activity activity) throws IapException {
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder().build();

        // audit log
        recordAuditWithParams("LAUNCH_UPDATE_OR_INSTALL", "Launch update or install flow", eventBuilder);

        try {
            client.launchUpdateOrInstallFlow(activity);
        } catch (IapException e) {
            // error log
            recordAuditErrorWithParams("LAUNCH_UPDATE_OR_INSTALL", e, eventBuilder);

            throw e;
        }
    }

    /**
     * 구매 건에 대한 확인(acknowledgement)을 수행한다.
     *
     * @param purchase 구매 정보 객체
     * @throws IapException 구매 확인 요청 실패시 IapException 발생
     */
    @WorkerThread
    @NonNull
    PurchaseData acknowledgePurchase(@NonNull PurchaseData purchase) throws IapException {
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder()
                .purchaseData(purchase)
                .build();

        try {
            // The client's result is returned, but logging and the ACKNOWLEDGED event use the
            // purchase that was passed in.
            final PurchaseData result = client.acknowledgePurchase(purchase);

            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getProductId());

            // audit log
            recordAuditWithParams("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", eventBuilder);

            // log
            logAcknowledged(purchase);

            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);

            // error log
            recordAuditErrorWithParams("ACKNOWLEDGE_PURCHASE", e, eventBuilder);

            // log
            logAcknowledgeFailed(purchase);

            throw e;
        }
    }

    /**
     * 구매한 상품에 대한 검증을 수행한다.
     *
     * @param purchase 구매 정보
     * @param transaction 결제 요청 정보
     * @return 구매 검증 결과
     * @throws IapException 구매 검증 요청 실패시 IapException 발생
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull PurchaseData purchase, @NonNull Transaction transaction) throws IapException {
        // The transaction's runtime type picks the verification path. PurchaseTransaction comes
        // from a reservation and carries a payment sequence. PurchaseRequest carries price,
        // currency and user id instead.
        if (transaction instanceof PurchaseTransaction) {
            return verifyReservedPurchase(purchase, (PurchaseTransaction) transaction);
        } else if (transaction instanceof PurchaseRequest) {
            return verifyUnreservedPurchase(purchase, (PurchaseRequest) transaction);
        }
        // Any other Transaction type ends here with an unchecked IllegalStateException, which
        // callers catching only IapException will not handle.
        throw new IllegalStateException("Transaction could not be processed.");
    }

    /**
     * 구매한 상품에 대한 검증을 수행한다.
     *
     * @param purchase 구매 정보
     * @param transaction 결제 요청 정보
     * @return 구매 검증 결과
     * @throws IapException 구매 검증 요청 실패시 IapException 발생
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull PurchaseData purchase, @NonNull PurchaseTransaction transaction) throws IapException {
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder()
                .purchaseData(purchase)
                .build();

        // The payment sequence comes from the transaction built at launch time, not from the
        // purchase's developer payload.
        final ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(transaction.getPaymentSeq())
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .build();

        try {
            final IapPurchase result = client.verifyReservedPurchase(params);

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);

            // audit log
            recordAuditWithParams("VERIFY_PURCHASE", "Purchase verification was successful.", eventBuilder);

            // log
            logVerified(purchase);

            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);

            // error log
            recordAuditErrorWithParams("VERIFY_PURCHASE", e, eventBuilder);

            // log
            logVerifyFailed(purchase);

            throw e;
        }
    }

    /**
     * 구매한 상품에 대한 검증을 수행한다.
     *
     * @param purchase 구매 정보
     * @param transaction 결제 요청 정보
     * @return 구매 검증 결과
     * @throws IapException 구매 검증 요청 실패시 IapException 발생
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull PurchaseData purchase, @NonNull PurchaseRequest transaction) throws IapException {
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder()
                .purchaseData(purchase)
                .build();

        // Price and currency come from the request, while the country code is read from the client
        // at verification time. Only audit records are written on this path; no VERIFIED purchase
        // event is sent.
        final UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .setPrice(IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()))
                .setPriceCurrencyCode(transaction.getPriceCurrencyCode())
                .setUserId(transaction.getUserId())
                .setCountryCode(client.getCountryCode())
                .build();

        try {
            final IapPurchase result = client.verifyUnreservedPurchase(params);

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);

            // audit log
            recordAuditWithParams("VERIFY_PURCHASE", "Purchase verification was successful.", eventBuilder);

            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);

            // error log
            recordAuditErrorWithParams("VERIFY_PURCHASE", e, eventBuilder);

            throw e;
        }
    }

    /**
     * 구매 상태를 VERIFY_COMPLETED 로 변경한다.
     *
     * @param purchase 구매 정보
     * @throws IapException 구매 상태 변경 요청 실패시 IapException 발생
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder()
                .purchase(purchase)
                .build();

        // The target status is always "VERIFY_COMPLETED". The purchase number is the payment
        // sequence and the token is the purchase's access token.
        final ChangeStatusParams params = ChangeStatusParams.builder()
                .purchaseNo(purchase.getPaymentSequence())
                .purchaseToken(purchase.getAccessToken())
                .status("VERIFY_COMPLETED")
                .build();

        try {
            client.changeStatus(params);

            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());

            // audit log
            recordAuditWithParams("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", eventBuilder);

            // log
            logStatusChanged(purchase.getPaymentSequence());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);

            // error log
            recordAuditErrorWithParams("CHANGE_PURCHASE_STATUS", e, eventBuilder);

            // log
            logStatusChangeFailed(purchase.getPaymentSequence());

            // 결과 코드 104 는 에러로 처리하지 않는다.
            if (e.getResult().getCode() == IapResult.PURCHASE_ALREADY_CONSUMED) {
                // Any other failure code was already rethrown as an error. Code 104 returns
                // normally, so the caller sees success. The audit error and the STATUS_CHANGED
                // "fail" event are still recorded first.
                return;
            }

            throw e;
        }
    }

    /**
     * 소모성 상품에 대한 소모 처리를 수행한다.
     *
     * @param purchase 구매 정보 객체
     * @throws IapException 상품의 소모 처리 실패시 IapException 발생
     */
    @WorkerThread
    PurchaseData consumePurchase(@NonNull PurchaseData purchase) throws IapException {
        final AuditEventBuilder eventBuilder = AuditEventBuilder.builder()
                .purchaseData(purchase)
                .build();

        try {
            // The CONSUMED event is derived from the input purchase, not from the returned result.
            // It is skipped when that purchase has no payment sequence.
            final PurchaseData result = client.consumePurchase(purchase);

            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());

            // audit log
            recordAuditWithParams("CONSUME_PURCHASE", "Purchase consumption was successful.", eventBuilder);

            // log
            logConsumed(purchase);

            return result;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);

            // error log
            recordAuditErrorWithParams("CONSUME_PURCHASE", e, eventBuilder);

            // log
            logConsumeFailed(purchase);

            throw e;
        }
    }

    /**
     * 구매 정보의 developer payload 에서 Payment Sequence 정보를 가져온다.
     *
     * @return Payment Sequence 문자열, developer payload 가 없다면 null.
     * @throws IapException developer payload 파싱 실패시 IapException 발생.
     */
    @Nullable
    String extractPaymentSeq(@NonNull PurchaseData purchase) throws IapException {
        try {
            // A purchase without a developer payload yields null instead of an error. Only
            // malformed JSON is turned into an IapException.
            final DeveloperPayload dp = DeveloperPayloadFactory.fromPurchase(purchase);
            if (dp == null) {
                return null;
            }

            return dp.getPaymentSeq();
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * 미소모 상품 정보를 조회한다.
     *
     * @param includeDeletedStore 모든 상점의 구매 내역 조회 여부
     * @return 미소모 상품 정보
     * @throws IapException 사용자 식별 정보가 없거나 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean includeDeletedStore) throws IapException {
        String userId = requireUserId();

        // includeDeletedStore is passed through as the query-all-stores flag.
        QueryConsumablePurchasesParams listParams = new QueryConsumablePurchasesParams.Builder().setUserId(userId).setQueryAllStores(includeDeletedStore).build();

        try {
            return client.queryConsumablePurchases(listParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);

            // error log
            logAction("QUERY_CONSUMABLE_PURCHASES", e);

            throw e;
        }
    }

    /**
     * 사용자가 보유하고 있는 구독 내역 등 활성화된 구매 내역을 조회한다.
     *
     * @param includeDeletedStore 모든 상점의 구매 내역 조회 여부
     * @return 활성화된 구매 내역 리스트
     * @throws IapException 사용자 식별 정보가 없거나 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean includeDeletedStore) throws IapException {
        final String userId = requireUserId();

        // includeDeletedStore is passed through as the query-all-stores flag.
        QueryActivatedPurchasesParams listParams = new QueryActivatedPurchasesParams.Builder().setUserId(userId).setQueryAllStores(includeDeletedStore).build();

        try {
            return client.queryActivatedPurchases(listParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);

            // error log
            logAction("QUERY_ACTIVATED_PURCHASES", e);

            throw e;
        }
    }

    /**
     * 사용자가 보유하고 있는 정기 결제 구독 상태를 조회한다.
     *
     * @param includeInactive 만료된 구독 정보 포함 여부
     * @return 구독 상태 리스트
     * @throws IapException 사용자 식별 정보가 없거나 조회에 실패한 경우 IapException 발생
     */
    @WorkerThread
    @NonNull
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeInactive) throws IapException {
        String userId = requireUserId();

        // includeInactive is passed through as the include-expired-subscriptions flag.
        QuerySubscriptionsStatusParams listParams =
                QuerySubscriptionsStatusParams.newBuilder()
                        .setUserId(userId)
                        .setIncludeExpiredSubscriptions(includeInactive)
                        .build();

        try {
            return client.querySubscriptionsStatus(listParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);

            // error log
            logAction("QUERY_SUBSCRIPTIONS_STATUS", e);

            throw e;
        }
    }

    /**
     * 결제 예약 상태 변경 로깅
     *
     * @param reservation 결제 예약 정보
     */
    @WorkerThread
    void logReserved(@NonNull IapReservation reservation) {
        // Reservation is an SDK step. Purchasing, purchased, acknowledged and consumed events are
        // sent as STORE steps.
        logPurchaseEventById(reservation.getPaymentSeq(), "SDK", "RESERVED", "success");
    }

    /**
     * 결제 진행 상태 변경 로깅 성공
     *
     * @param purchaseNo 결제 예약 번호(= Payment Sequence)
     */
    @WorkerThread
    void logPurchasing(@NonNull String purchaseNo) {
        logPurchaseEventById(purchaseNo, "STORE", "PURCHASING", "success");
    }

    /**
     * 결제 진행 상태 변경 로깅 실패
     *
     * @param purchaseNo 결제 예약 번호(= Payment Sequence)
     */
    @WorkerThread
    void logPurchasingFailed(@NonNull String purchaseNo) {
        logPurchaseEventById(purchaseNo, "STORE", "PURCHASING", "fail");
    }

    /**
     * 결제 완료 상태 변경 로깅 성공
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logPurchased(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "STORE", "PURCHASED", "success");
    }

    /**
     * 결제 완료 상태 변경 로깅 취소
     *
     * @param purchaseNo 결제 예약 번호(= Payment Sequence)
     */
    @WorkerThread
    void logPurchasedCanceled(@NonNull String purchaseNo) {
        // A canceled purchase is recorded under the PURCHASED step with status "canceled", not
        // under a step of its own.
        logPurchaseEventById(purchaseNo, "STORE", "PURCHASED", "canceled");
    }

    /**
     * 결제 완료 상태 변경 로깅 실패
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logPurchasedFailed(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "STORE", "PURCHASED", "fail");
    }

    /**
     * Id-based variant of logPurchasedFailed, for when only a payment sequence is at hand. It
     * sends no receipt.
     */
    @WorkerThread
    void logPurchasedFailedById(@NonNull String purchaseNo) {
        logPurchaseEventById(purchaseNo, "STORE", "PURCHASED", "fail");
    }

    /**
     * 결제 확인 상태 변경 로깅 성공
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logAcknowledged(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "STORE", "ACKNOWLEDGED", "success");
    }

    /**
     * 결제 확인 상태 변경 로깅 실패
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logAcknowledgeFailed(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "STORE", "ACKNOWLEDGED", "fail");
    }

    /**
     * 구매 검증 상태 변경 로깅 성공
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logVerified(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "SDK", "VERIFIED", "success");
    }

    /**
     * 구매 검증 상태 변경 로깅 실패
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logVerifyFailed(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "SDK", "VERIFIED", "fail");
    }

    /**
     * 구매 상태 변경 로깅 성공
     *
     * @param purchaseNo 결제 예약 번호(= Payment Sequence)
     */
    @WorkerThread
    void logStatusChanged(@NonNull String purchaseNo) {
        logPurchaseEventById(purchaseNo, "SDK", "STATUS_CHANGED", "success");
    }

    /**
     * 구매 상태 변경 로깅 실패
     *
     * @param purchaseNo 결제 예약 번호(= Payment Sequence)
     */
    @WorkerThread
    void logStatusChangeFailed(@NonNull String purchaseNo) {
        logPurchaseEventById(purchaseNo, "SDK", "STATUS_CHANGED", "fail");
    }

    /**
     * 소모 처리 상태 변경 로깅 성공
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logConsumed(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "STORE", "CONSUMED", "success");
    }

    /**
     * 소모 처리 상태 변경 로깅 실패
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logConsumeFailed(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "STORE", "CONSUMED", "fail");
    }

    /**
     * 구매 재처리 시작 로깅
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logReprocessStart(@NonNull PurchaseData purchaseData) {
        // Reprocess start and end are sent only when the purchase's payload holds a payment
        // sequence.
        logPurchaseEvent(purchaseData, "SDK", "REPROCESS", "start");
    }

    /**
     * 구매 재처리 종료 로깅
     *
     * @param purchaseData 구매 결과
     */
    @WorkerThread
    void logReprocessEnd(@NonNull PurchaseData purchaseData) {
        logPurchaseEvent(purchaseData, "SDK", "REPROCESS", "end");
    }

    /**
     * 구매 정보에서 추출한 Payment Sequence 로 구매 이벤트를 전송한다.
     * <p>
     * 구매 정보에 Payment Sequence 가 없으면 전송하지 않는다.
     * </p>
     *
     * @param purchaseData  구매 결과
     * @param category      이벤트 발생 주체 (SDK, STORE)
     * @param stepCode      스텝 구분
     * @param status        상태
     */
    @WorkerThread
    void logPurchaseEvent(@NonNull PurchaseData purchaseData, @NonNull String category, @NonNull String stepCode, @NonNull String status) {
        try {
            // Purchases whose developer payload has no payment sequence are dropped without an
            // event. A payload parse failure is audited and swallowed, so this method never throws
            // IapException.
            String paymentSeq = extractPaymentSeq(purchaseData);
            if (paymentSeq == null) {
                return;
            }

            sendPurchaseEvent(paymentSeq, category, stepCode, status, purchaseData.getOriginalJson());
        } catch (IapException e) {
            // error log
            final String message = "Failed to log purchase event.(" + stepCode + ", " + status + ")";
            IapLog.e(TAG, message + ": " + e);
            recordAuditError("LOG_PURCHASE_EVENT", message, e);
        }
    }

    /**
     * 결제 이력 업데이트를 위해 구매 상태 업데이트 전달.
     *
     * @param paymentSequence 결제 예약 번호
     * @param category        이벤트 발생 주체 (SDK, STORE)
     * @param stepCode        스텝 구분
     * @param status          상태
     */
    @WorkerThread
    void logPurchaseEventById(@NonNull String paymentSequence, @NonNull String category, @NonNull String stepCode, @NonNull String status) {
        // Id-based events carry no receipt. Only logPurchaseEvent attaches the purchase's original
        // JSON.
        sendPurchaseEvent(paymentSequence, category, stepCode, status, null);
    }

    @WorkerThread
    void sendPurchaseEvent(@NonNull String paymentSequence, @NonNull String category, @NonNull String stepCode, @NonNull String status, @Nullable String originalJson) {
        // For example, category "SDK" with stepCode "VERIFIED" gives "[SDK] Updated purchase
        // transaction state VERIFIED".
        final String logMessage = String.format("[%s] Updated purchase transaction state %s", category, stepCode);

        // Store code and category are fixed here. The category argument from callers (SDK or
        // STORE) shows up only in the message text, never in the category field.
        final PurchaseEventParams params = PurchaseEventParams.newBuilder()
                .setStoreCode("ONESTORE")
                .setCategory("CLIENT")
                .setPaymentSeq(paymentSequence)
                .setStepCode(stepCode)
                .setStatus(status)
                .setMessage(logMessage)
                .setReceipt(originalJson)
                .setOccurredTime(System.currentTimeMillis())
                .build();

        // A failed send is logged and audited but never rethrown. Event logging therefore cannot
        // abort a reservation, verification or consumption that already succeeded.
        try {
            client.sendPurchaseEvent(params);
        } catch (IapException e) {
            // error log
            final String message = "Failed to log purchase event.(" + paymentSequence + ", " + stepCode + ", " + status + ")";
            IapLog.e(TAG, message + ": " + e);
            recordAuditError("LOG_PURCHASE_EVENT", message, e);
        }
    }

    /**
     * IAP 상품 정보와 상점 등록된 상품 정보를 IapProductDetails 로 변환한다.
     *
     * @param iapProduct Iap 상품 정보
     * @param detail     상점 등록된 상품 정보
     * @return IapProductDetails 형식으로 변환된 "IapProduct" & "ProductDetail" 객체
     * @throws IapException 변환에 실패한 경우 IapException 발생
     */
    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct iapProduct, @NonNull ProductDetail detail) throws IapException {
        // Conversion errors from ProductUtils propagate unchanged, without an audit record here.
        return ProductUtils.toProductDetails(iapProduct, detail);
    }

    /**
     * 일반 정보 로그 남기기.
     *
     * @param action     액션
     * @param message    상세 메시지
     */
    void recordAudit(@NonNull String action, @NonNull String message) {
        // Every audit record carries the task name and the user id, which may be null here.
        auditLogger.log(taskName, action, message, userId);
    }

    /**
     * 부가 정보를 포함한 일반 정보 로그 남기기.
     *
     * @param action       액션
     * @param message      상세 메시지
     * @param eventBuilder 부가 정보
     */
    void recordAuditWithParams(@NonNull String action, @NonNull String message, @NonNull AuditEventBuilder eventBuilder) {
        auditLogger.log(taskName, action, message, userId, eventBuilder);
    }

    /**
     * 실패 정보 로그 남기기.
     *
     * @param action    액션
     * @param message   상세 메시지
     * @param exception 예외
     */
    void recordAuditError(@NonNull String action, @NonNull String message, @NonNull IapException exception) {
        auditLogger.log(taskName, action, message, userId, exception);
    }

    /**
     * 실패 정보 로그 남기기.
     *
     * @param action     액션
     * @param exception  예외
     * @param eventBuilder 결제 정보
     */
    void recordAuditErrorWithParams(@NonNull String action, @NonNull IapException exception, @NonNull AuditEventBuilder eventBuilder) {
        // A null exception message is recorded as an empty string.
        auditLogger.log(taskName, action, TextUtil.emptyStringIfNull(exception.getMessage()), userId, exception, eventBuilder);
    }

    /**
     * 액션 로그 남기기.
     *
     * @param action     액션
     * @param exception  예외
     */
    private void logAction(@NonNull String action, IapException exception) {
        // A null exception message is recorded as an empty string. No event parameters are
        // attached on this path.
        auditLogger.log(taskName, action, TextUtil.emptyStringIfNull(exception.getMessage()), userId, exception);
    }
}
