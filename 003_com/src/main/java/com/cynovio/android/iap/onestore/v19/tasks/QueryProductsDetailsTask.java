/*
 * Splits the configured products into those the store can sell and those it cannot. It fetches the
 * product list once, then queries store details with every product id for each supported product
 * type. The details are merged into one map keyed by product id. Each product then goes to the
 * invalid list if no detail came back, if its type is unsupported or if it is inactive. Otherwise
 * it is paired with its detail in the valid list. Both lists go to the debug and audit logs before
 * they are returned as a Pair.
 */
package com.cynovio.android.iap.onestore.v19.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.ProductDetail;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v19.audit.IapAuditParams;
import com.cynovio.android.iap.onestore.v19.util.OneStoreIapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first list in the Pair holds products with store details, the second holds rejected
 * products. Every product from queryProducts lands in exactly one of them.
 */
final class QueryProductsDetailsTask extends OneStoreIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {

    @NonNull
    private static final String TAG = "QueryProductsDetailsTask";

    QueryProductsDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId) {
        super(iapClient, "QUERY_PRODUCTS", userId);
    }

    @VisibleForTesting
    QueryProductsDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_PRODUCTS", userId, iapAuditLogger);
    }

    /**
     * Writes the debug log and an audit entry even when both lists are empty. The audit message
     * counts only the valid products.
     */
    private void logResult(@NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful." +
                "\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList);

        IapAuditParams data = IapAuditParams.builder()
                .setValidProducts(productDetailsList)
                .setInvalidProducts(invalidProductList)
                .build();

        logInfo("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" + productDetailsList.size() + " products).", data);
    }

    @WorkerThread
    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        List<IapProduct> products = queryProducts();

        // Keyed by product id across all types, so a detail for an id seen under a later type
        // overwrites one from an earlier type.
        Map<String, ProductDetail> skuDetails = new HashMap<>();
        // Each supported type is queried with the full id list rather than only the ids of that
        // type. The store side decides which ids return details.
        for (String skuType : getSupportedProductTypes()) {
            // Converts the supported type value into the purchase type that queryProductDetails
            // expects.
            String productType = OneStoreIapHelper.toPurchaseType(skuType);
            List<String> productIds = new ArrayList<>();
            for (IapProduct product : products) {
                productIds.add(product.getProductId());
            }
            List<ProductDetail> productDetails = queryProductDetails(productType, productIds);
            for (ProductDetail productDetail : productDetails) {
                skuDetails.put(productDetail.getProductId(), productDetail);
            }
        }

        List<IapProductDetails> validProducts = new ArrayList<>();
        List<IapProduct> invalidProducts = new ArrayList<>();

        for (IapProduct product : products) {
            // Looks up the merged map by product id. A missing entry yields null and marks the
            // product invalid below.
            ProductDetail skuDetail = skuDetails.get(product.getProductId());
            // A product is invalid if no store detail came back, its type is not supported, or it is
            // not activated. Example: with 5 products, one lacking a detail and one inactive, 3
            // are valid and 2 invalid.
            if (skuDetail == null || !isProductTypeSupported(product.getProductType()) || !product.isActivated()) {
                invalidProducts.add(product);
                continue;
            }
            validProducts.add(toProductDetails(product, skuDetail));
        }

        logResult(validProducts, invalidProducts);

        return new Pair<>(validProducts, invalidProducts);
    }

}
