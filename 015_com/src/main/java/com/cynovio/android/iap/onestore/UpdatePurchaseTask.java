/*
 * Handles the outcome of a purchase flow: it checks the store's response code, then verifies the
 * returned purchase for the user. call() fails fast on a failing code, a null purchase or an empty
 * user ID; each case is logged under UPDATE_PURCHASES and thrown. resolvePurchase verifies with
 * the reserved payload when the purchase carries one. Otherwise it looks up the product and its
 * details, builds a non-reserved payload for this user, and verifies with that. Every failure
 * entry is tied to the purchase given to the constructor.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.util.OneStoreResultMapper;
import com.cynovio.android.util.TextUtil;

/**
 * 업데이트 구매 작업 클래스.
 */
class UpdatePurchaseTask extends IapTask<IapPurchase> {
    @NonNull
    private final OneStoreManager serviceHelper;
    /**
     * May be null or empty here; call() rejects both before verification begins.
     */
    @Nullable
    private final String userId;
    /**
     * The response code from the purchase flow; it is checked before the purchase is examined.
     */
    private final int responseCode;
    /**
     * May be null; call() rejects null with DEVELOPER_ERROR after the response code check passes.
     */
    @Nullable
    private final OneStorePurchase purchase;

    private static final String LOG_TAG = "UpdatePurchaseTask";

    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param userId           사용자 아이디
     * @param responseCode     응답 결과 코드
     * @param purchase         구매 객체
     */
    UpdatePurchaseTask(@NonNull OneStoreManager iapServiceHelper, @Nullable String userId, int responseCode, @Nullable OneStorePurchase purchase) {
        this.serviceHelper = iapServiceHelper;
        this.userId = userId;
        this.responseCode = responseCode;
        this.purchase = purchase;
    }

    /**
     * 구매를 확인한다. 예약 페이로드가 없으면 상품 정보로 페이로드를 만들어 확인한다.
     *
     * @param purchase 처리할 구매
     * @param userId   사용자 아이디
     * @return 확인된 {@link IapPurchase}.
     * @throws IapException 구매 확인에 실패한 경우.
     */
    @NonNull
    private IapPurchase resolvePurchase(@NonNull OneStorePurchase purchase, @NonNull String userId) throws IapException {
        // Get the purchase payload.
        final ReservedPurchasePayload reservedPurchasePayload;
        final NonReservedPurchasePayload nonReservedPurchasePayload;

        // Only the reserved payload form is read from the purchase. Any other purchase goes
        // through the product-based path below.
        if ((reservedPurchasePayload = PurchasePayloadFactory.reservedPurchasePayloadFrom(purchase)) != null) {
            // Check if the purchase made with the specified user ID.
            return verifyReservedPurchase(purchase, userId, reservedPurchasePayload);

        } else {
            IapLog.i(LOG_TAG, "DeveloperPayload of purchase is null.");

            // Ensure user id.
            if (TextUtil.isEmpty(this.userId)) {
                IapLog.i(LOG_TAG, "User id is null or empty.");
                final IapResult result = IapResults.USER_ID_NOT_REGISTERED;
                reportResult(result);
                throw new IapException(result);
            }

            // Get product and product details.
            final String productId = purchase.getProductId();
            final String productType;
            final IapProduct product;
            final ProductDetail productDetail;

            // The product is fetched first because its type is required for the details query.
            product = queryProduct(productId);
            productType = product.getProductType();
            productDetail = queryProductDetails(productType, productId);

            // Create a payload to be linked to the purchase.
            nonReservedPurchasePayload = PurchasePayloadFactory.createNonReservedPurchasePayloadFromProduct(product, productDetail, this.userId);

            return verifyPurchasePayload(purchase, userId, nonReservedPurchasePayload);
        }
    }

    private void checkResponseCode(int responseCode) throws IapException {
        // Converts the raw code. A failure is mapped to an IapResult, logged and thrown, while a
        // success returns without doing anything.
        final OneStoreResult result = OneStoreResult.fromResponseCode(responseCode);

        if (result.isFailure()) {
            final IapResult iapResult = OneStoreResultMapper.toIapResult(result);
            reportResult(iapResult);
            throw new IapException(iapResult);
        }
    }

    @NonNull
    private IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            return serviceHelper.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product." + e);
            // Logged against the constructor's purchase, not the product ID.
            reportFailure(e);
            throw e;
        }
    }

    @NonNull
    private ProductDetail queryProductDetails(@NonNull String productType, @NonNull String productId) throws IapException {
        try {
            return serviceHelper.getProductDetails(OneStoreManager.toIapProductType(productType), productId);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product details." + e);
            reportFailure(e);
            throw e;
        }
    }

    @NonNull
    private IapPurchase verifyReservedPurchase(@NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull ReservedPurchasePayload developerPayload) throws IapException {
        try {
            // Failures are only logged locally and rethrown; the verification task writes its own
            // PurchaseLogger entries.
            return new VerifyReservedPurchaseTask(serviceHelper, purchase, userId, developerPayload).call();
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    @NonNull
    private IapPurchase verifyPurchasePayload(@NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull NonReservedPurchasePayload developerPayload) throws IapException {
        try {
            return new VerifyPurchasePayloadTask(serviceHelper, purchase, userId, developerPayload).call();
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to purchase: " + e);
            throw e;
        }

    }

    private void reportEvent(@NonNull String message) {
        PurchaseLogger.log(serviceHelper, "UPDATE_PURCHASES", message, userId);
    }

    private void reportResult(@NonNull IapResult result) {
        // Wraps the result in an exception only so it can go through the same logging path as
        // thrown errors.
        reportFailure(new IapException(result));
    }

    private void reportFailure(@NonNull IapException e) {
        reportPurchaseFailure(e, purchase);
    }

    private void reportPurchaseFailure(@NonNull IapException e, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.log(serviceHelper, "UPDATE_PURCHASES", e.getMessage(), userId, e.getResult(), purchase);
    }

    @WorkerThread
    @NonNull
    @Override
    public IapPurchase call() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchases updating task." +
                "\nuserId: " + userId +
                "\nresponseCode: " + responseCode +
                "\npurchase: " + purchase);

        // Logged before the response code check, so even a failing code leaves an entry.
        reportEvent("Update purchase (responseCode: " + responseCode + ").");

        // Check purchase response.
        checkResponseCode(responseCode);

        // Resolve the purchase.
        if (this.purchase != null) {
            // Only a non-empty user ID reaches resolvePurchase.
            if (!TextUtil.isEmpty(userId)) {
                final IapPurchase resolvedPurchase = resolvePurchase(this.purchase, userId);
                IapLog.d(LOG_TAG, "Purchases updating task finished: " + resolvedPurchase);
                return resolvedPurchase;

            } else {
                IapLog.i(LOG_TAG, "User id is null or empty.");

                final IapException error = new IapException(IapResult.DEVELOPER_ERROR, "User id is null or empty.");
                reportFailure(error);
                throw error;
            }

        } else {
            // A missing purchase is reported with a null purchase attached, since the field itself
            // is null.
            final IapException error = new IapException(IapResult.DEVELOPER_ERROR, "Purchase cannot be null.");
            reportFailure(error);
            throw error;
        }
    }
}
