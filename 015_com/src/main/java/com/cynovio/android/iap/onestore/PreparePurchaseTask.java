/*
 * Prepares one purchase. call() first checks that a user ID is present. It then looks up the
 * product through the shared OneStoreManager, requires it to be activated and of a consumable
 * type, fetches the store's product detail and merges the product and detail into an
 * IapProductDetails. Each failure is recorded with PurchaseLogger under the PREPARE_PURCHASE event
 * before the same IapException is rethrown, so the caller sees exactly what was logged.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.util.TextUtil;

class PreparePurchaseTask extends IapTask<IapProductDetails> {
    private static final String TAG = "PreparePurchaseTask";

    @NonNull
    private final OneStoreManager serviceHelper;
    @NonNull
    private final String productId;
    @Nullable
    private final String userId;

    PreparePurchaseTask(@NonNull OneStoreManager iapServiceHelper, @NonNull String productId,
            @Nullable String userId) {
        this.serviceHelper = iapServiceHelper;
        this.productId = productId;
        this.userId = userId;
    }

    /**
     * Returns the product only if it is activated and its type passes
     * OneStoreManager.isConsumableType. An activated product of another type fails with a
     * type-not-supported error, and an inactive product fails with a not-activated error. Both
     * errors are logged with the product attached. An exception thrown by getProduct itself is not
     * caught here, so it passes through without this task logging it.
     */
    @NonNull
    private IapProduct getActivatedProduct(@NonNull String productId) throws IapException {
        IapProduct product = serviceHelper.getProduct(productId, false);
        if (product.isActivated()) {
            if (OneStoreManager.isConsumableType(product.getProductType())) {
                return product;
            }

            IapException e = IapExceptions.newProductTypeNotSupported(product.getProductType());
            logFailureWithProduct(e, product);
            throw e;
        }

        IapException e = IapExceptions.newProductNotActivated(productId);
        logFailureWithProduct(e, product);
        throw e;
    }

    /**
     * Converts the product's type with toIapProductType before asking the store for details, and
     * logs any failure together with the product.
     */
    @NonNull
    private ProductDetail queryProductDetails(@NonNull IapProduct product) throws IapException {
        String iapProductType = OneStoreManager.toIapProductType(product.getProductType());
        try {
            return serviceHelper.getProductDetails(iapProductType, product.getProductId());
        } catch (IapException e) {
            logFailureWithProduct(e, product);
            throw e;
        }
    }

    private void logEvent(@NonNull String message) {
        PurchaseLogger.log(serviceHelper, "PREPARE_PURCHASE", message, userId);
    }

    private void logFailure(@NonNull IapException e) {
        logFailureWithProduct(e, null);
    }

    private void logFailureWithProduct(@NonNull IapException e, @Nullable IapProduct product) {
        PurchaseLogger.log(serviceHelper, "PREPARE_PURCHASE", e.getMessage(), userId,
                e.getResult(), product);
    }

    @Override
    @WorkerThread
    @NonNull
    public IapProductDetails call() throws IapException {
        IapLog.d(TAG, "Execute the purchase preparation task." +
                "\nproductId: " + productId +
                "\nuserId: " + userId);

        logEvent("Prepare purchase flow(" + productId + ").");

        // The user ID check runs before any store call, so a missing ID fails without touching the
        // product catalogue.
        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logFailure(e);
            throw e;
        }

        IapProduct product = getActivatedProduct(productId);
        ProductDetail productDetail = queryProductDetails(product);
        return OneStoreManager.toProductDetails(product, productDetail);
    }
}
