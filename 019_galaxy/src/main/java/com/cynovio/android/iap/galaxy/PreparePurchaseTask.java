/*
 * Checks that a product can be bought and builds its IapProductDetails. The user ID must be
 * non-empty, and the product, looked up through serviceHelper.getProduct, must be activated and of
 * a consumable type. The store's details are then fetched and merged with the product by
 * GalaxyIapHelper.toProductDetails. Every rejection is logged under PREPARE_PURCHASE before its
 * IapException is thrown, so callers only need to propagate it.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.TextUtil;

class PreparePurchaseTask extends IapTask<IapProductDetails> {
    private static final String TAG = "PreparePurchaseTask";

    @NonNull
    private final GalaxyIapHelper serviceHelper;

    @NonNull
    private final String productId;

    @Nullable
    private final String userId;

    PreparePurchaseTask(@NonNull GalaxyIapHelper iapServiceHelper, @NonNull String productId, @Nullable String userId) {
        this.serviceHelper   = iapServiceHelper;
        this.productId       = productId;
        this.userId          = userId;
    }

    /**
     * An inactive product fails with newProductNotActivated and is logged without the product; an
     * active one whose type is not consumable fails with newProductTypeNotSupported and is logged
     * with the product attached.
     */
    @NonNull
    private IapProduct findActivatedProduct(@NonNull String productId) throws IapException {
        IapProduct activatedProduct = serviceHelper.getProduct(productId, false);

        // Only activated products of a supported type can be purchased.
        if (activatedProduct.isActivated()) {
            if (GalaxyIapHelper.isConsumableType(activatedProduct.getProductType())) {
                return activatedProduct;
            }

            IapException exception = IapExceptions.newProductTypeNotSupported(activatedProduct.getProductType());

            logFailure(exception, activatedProduct);

            throw exception;
        }

        IapException exception = IapExceptions.newProductNotActivated(productId);
        logFailure(exception);

        throw exception;
    }

    /**
     * Fetches store details by the product's type and ID; a failure is logged without the product
     * and rethrown.
     */
    @NonNull
    private com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct requestProductDetails(
            @NonNull IapProduct activatedProduct) throws IapException {
        try {
            return serviceHelper.getGalaxyProductDetails(activatedProduct.getProductType(), activatedProduct.getProductId());

        } catch (IapException exception) {
            logFailure(exception);

            throw exception;
        }
    }

    private void logProgress(@NonNull String message) {
        IapLogger.log(serviceHelper, "PREPARE_PURCHASE", message, userId);
    }

    private void logFailure(@NonNull IapException exception) {
        logFailure(exception, null);
    }

    private void logFailure(@NonNull IapException exception,
                            @Nullable IapProduct item) {
        IapLogger.log(serviceHelper, "PREPARE_PURCHASE", exception.getMessage(), userId,
                exception.getResult(), item);
    }

    @Override
    @NonNull
    public IapProductDetails call() throws IapException {
        IapLog.d(TAG, "Execute the purchase preparation task." +
                "\nproductId: " + productId + "\nuserId: " + userId);

        logProgress("Prepare purchase flow(" + productId + ").");

        // The ID is checked before any lookup, so an empty ID never reaches serviceHelper.
        if (!TextUtil.isEmpty(userId)) {
            // Find activated item.
            IapProduct activatedProduct = findActivatedProduct(productId);

            // Get the product details from the store.
            com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetailsResult =
                    requestProductDetails(activatedProduct);

            // Check product details response data.
            return GalaxyIapHelper.toProductDetails(activatedProduct, productDetailsResult);

        } else {
            // The shared USER_ID_NOT_REGISTERED instance is thrown; no new exception is created.
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;

            logFailure(exception);

            throw exception;
        }
    }
}
