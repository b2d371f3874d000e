/*
 * Re-runs verification for every purchase the store still reports for one user across a list of
 * product types, and returns one result per purchase. call() queries purchases type by type and
 * sends each one through reprocessPurchase. That method picks a verification task based on which
 * developer payload form the purchase carries. The results of ReprocessLegacyPurchasesTask are
 * then appended. A failure on a single purchase becomes a failed IapPurchaseResult and the loop
 * continues, but a failed purchase query aborts the whole call. Failures are logged through
 * PurchaseLogger under REPROCESS_PURCHASES with the user ID.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.legacy.LegacyAccount;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 재처리 구매 작업 클래스.
 */
class ReprocessPurchasesTask extends IapTask<List<IapPurchaseResult>> {
    /**
     * Used for every store call: purchase queries, product and detail lookups, and it is passed on
     * to each verification task.
     */
    @NonNull
    private final OneStoreManager serviceHelper;
    /**
     * Queried in list order by call(); each entry costs one purchase query, and an empty list
     * leaves only the legacy reprocessing.
     */
    @NonNull
    private final List<String> productTypes;
    /**
     * Every purchase is verified against this ID, and it is attached to every log entry this task
     * writes.
     */
    @NonNull
    private final String userId;

    private static final String LOG_TAG = "ReprocessPurchasesTask";

    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param productTypes     상품 유형 목록
     * @param userId           사용자 아이디
     */
    private ReprocessPurchasesTask(@NonNull OneStoreManager iapServiceHelper, @NonNull List<String> productTypes, @NonNull String userId) {
        this.serviceHelper = iapServiceHelper;
        this.productTypes = productTypes;
        this.userId = userId;
    }

    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param productTypes     상품 유형 목록
     * @param userId           사용자 아이디
     */
    ReprocessPurchasesTask(@NonNull OneStoreManager iapServiceHelper, @NonNull String[] productTypes, @NonNull String userId) {
        // Arrays.asList returns a fixed-size list backed by the caller's array, so the task sees
        // the array's current contents when call() iterates.
        this(iapServiceHelper, Arrays.asList(productTypes), userId);
    }

    /**
     * 객체를 생성한다.
     *
     * @param iapServiceHelper 서비스 헬퍼 객체
     * @param productType      상품 유형
     * @param userId           사용자 아이디
     */
    ReprocessPurchasesTask(@NonNull OneStoreManager iapServiceHelper, @NonNull String productType, @NonNull String userId) {
        // Wraps the single type in a one-element list, so call() runs exactly one query round
        // before the legacy step.
        this(iapServiceHelper, Collections.singletonList(productType), userId);
    }

    @NonNull
    private List<OneStorePurchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return this.serviceHelper.queryPurchases(productType);
        } catch (IapException e) {
            // The failure is logged without a purchase and rethrown. call() therefore stops, and
            // results gathered for earlier product types are not returned.
            IapLog.e(LOG_TAG, "Failed to query purchases: " + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Tries the payload forms in a fixed order: reserved, then non-reserved, then legacy account.
     * The first parser that returns non-null decides the path. When none match, a non-reserved
     * payload is rebuilt from the product data, as on the legacy path after its user check.
     */
    @NonNull
    private IapPurchase reprocessPurchase(@NonNull OneStorePurchase purchase) throws IapException {
        final ReservedPurchasePayload reservedPurchasePayload;
        final NonReservedPurchasePayload nonReservedPurchasePayload;
        final LegacyAccount legacyAccount;

        if ((reservedPurchasePayload = PurchasePayloadFactory.reservedPurchasePayloadFrom(purchase)) != null) {
            return verifyReservedPurchase(purchase, userId, reservedPurchasePayload);

        } else if ((nonReservedPurchasePayload = PurchasePayloadFactory.nonReservedPurchasePayloadFrom(purchase)) != null) {
            return verifyPurchasePayload(purchase, userId, nonReservedPurchasePayload);

        } else if ((legacyAccount = PurchasePayloadFactory.legacyPurchasePayloadFrom(purchase)) != null) {
            try {
                // A legacy purchase is accepted only if its stored account matches this user. A
                // mismatch is logged with the purchase and thrown, and call() turns it into a
                // failed result for that purchase alone.
                if (!legacyAccount.matchesUserId(userId)) {
                    final IapException error = new IapException(IapResult.ERROR, "Purchase made with another user ID.");
                    reportPurchaseFailure(error, purchase);
                    throw error;
                }
            } catch (NoSuchAlgorithmException e) {
                // The checked hashing exception is converted to IapException, so callers only need
                // to handle one exception type.
                throw IapExceptions.newNoSuchAlgorithmException(e);
            }

            final String productType;
            final IapProduct product;
            final ProductDetail productDetail;

            // The product is fetched first because its type is needed to look up the details. Both
            // feed the rebuilt payload.
            product = fetchProduct(purchase);
            productType = product.getProductType();
            productDetail = fetchProductDetails(productType, purchase);

            return verifyPurchasePayload(purchase, userId, PurchasePayloadFactory.createNonReservedPurchasePayloadFromProduct(product, productDetail, userId));

        } else {
            // No payload form was recognized, so the payload is rebuilt from product data with no
            // user check beforehand.
            final String productType;
            final IapProduct product;
            final ProductDetail productDetail;

            product = fetchProduct(purchase);
            productType = product.getProductType();
            productDetail = fetchProductDetails(productType, purchase);

            return verifyPurchasePayload(purchase, userId, PurchasePayloadFactory.createNonReservedPurchasePayloadFromProduct(product, productDetail, userId));
        }
    }

    /**
     * Errors are logged with the purchase and rethrown, so only the current purchase fails inside
     * call()'s loop.
     */
    @NonNull
    private IapProduct fetchProduct(@NonNull OneStorePurchase purchase) throws IapException {
        try {
            return serviceHelper.getProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product." + e);
            reportPurchaseFailure(e, purchase);
            throw e;
        }
    }

    @NonNull
    private ProductDetail fetchProductDetails(@NonNull String productType, @NonNull OneStorePurchase purchase) throws IapException {
        try {
            // The store's product type string is converted with toIapProductType before the
            // details query.
            return serviceHelper.getProductDetails(OneStoreManager.toIapProductType(productType), purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product details." + e);
            reportPurchaseFailure(e, purchase);
            throw e;
        }

    }

    @NonNull
    private IapPurchase verifyReservedPurchase(@NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull ReservedPurchasePayload developerPayload) throws IapException {
        // Runs the nested task synchronously on the current thread, so its exceptions reach
        // call()'s per-purchase catch.
        return new VerifyReservedPurchaseTask(serviceHelper, purchase, userId, developerPayload).call();
    }

    @NonNull
    private IapPurchase verifyPurchasePayload(@NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull NonReservedPurchasePayload developerPayload) throws IapException {
        return new VerifyPurchasePayloadTask(serviceHelper, purchase, userId, developerPayload).call();
    }

    private void reportEvent(@NonNull String message) {
        PurchaseLogger.log(serviceHelper, "REPROCESS_PURCHASES", message, userId);
    }

    private void reportFailure(@NonNull IapException e) {
        reportPurchaseFailure(e, null);
    }

    private void reportPurchaseFailure(@NonNull IapException e, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.log(serviceHelper, "REPROCESS_PURCHASES", e.getMessage(), userId, e.getResult(), purchase);
    }

    /**
     * Runs on a worker thread because each step blocks on store calls.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchases reprocessing task." +
                "\nuserId: " + userId +
                "\nproductTypes: " + productTypes);

        final List<IapPurchaseResult> results = new ArrayList<>();

        for (String productType : productTypes) {
            // Get the list of product purchases.
            IapLog.d(LOG_TAG, "Start to reprocess purchases(" + productType + ")");
            final List<OneStorePurchase> purchases = queryPurchases(productType);
            // The event is logged only when the type has purchases, so empty types leave no entry
            // in the purchase log.
            if (!purchases.isEmpty()) {
                reportEvent("Reprocess purchases (productType: " + productType + ", " + purchases.size() + " purchases).");
            }

            // Reprocess each purchase.
            for (OneStorePurchase purchase : purchases) {
                IapLog.d(LOG_TAG, "Purchase: " + purchase);
                try {
                    final IapPurchase reprocessedPurchase = reprocessPurchase(purchase);
                    // Wraps a verified purchase in a success result, keeping results in query
                    // order.
                    results.add(new IapPurchaseResult(IapResult.newSuccess(), reprocessedPurchase));
                } catch (IapException e) {
                    // A failure is kept as a result rather than thrown. For three purchases where
                    // the second fails, the list holds success, failure, success.
                    results.add(new IapPurchaseResult(e));
                }
            }
        }

        // Reprocess the legacy purchases.
        results.addAll(new ReprocessLegacyPurchasesTask(serviceHelper, userId).call());

        // The purchases reprocessing task finished.
        IapLog.d(LOG_TAG, "Purchases reprocessing task finished: " + results);
        // Per-type results come first, followed by the legacy results.
        return results;
    }
}
