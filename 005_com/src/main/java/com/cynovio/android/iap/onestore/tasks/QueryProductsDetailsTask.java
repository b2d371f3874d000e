/*
 * Builds offerable product details from the app's product catalog and separates out products that
 * cannot be offered. queryProducts supplies the catalog. For each supported product type, OneStore
 * is asked for details of every catalog ID, and the answers are merged into one map keyed by
 * product ID. A catalog product is valid only if it has a detail, its type is supported and it is
 * activated; otherwise it is put in the invalid list. Both lists are logged and audited, and then
 * returned as a pair.
 */
package com.cynovio.android.iap.onestore.tasks;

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
import com.cynovio.android.iap.onestore.audit.AuditEvent;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The task that queries the products details.
 */
final class QueryProductsDetailsTask extends OneStoreIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {

    private static final String TAG = "QueryProductsDetailsTask";

    QueryProductsDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId) {
        super(iapClient, "QUERY_PRODUCTS", userId);
    }

    @VisibleForTesting
    QueryProductsDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_PRODUCTS", userId, iapAuditLogger);
    }

    /**
     * Unlike the other query tasks, this records an audit entry even when both lists are empty.
     */
    private void logQueryResult(@NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful.\n" +
                "productDetailsList: " + productDetailsList + "\n" +
                "invalidProductList: " + invalidProductList);

        final AuditEvent auditEvent = AuditEvent.builder()
                .withProductDetails(productDetailsList)
                .withInvalidProducts(invalidProductList)
                .build();

        recordAuditWithParams("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).", auditEvent);
    }

    /**
     * Queries product details.
     *
     * @return pair of valid product details and invalid products
     */
    @WorkerThread
    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        final List<IapProduct> products = queryProducts();

        // Query the details
        Map<String, ProductDetail> productDetailMap = new HashMap<>();
        // Each pass sends the full ID list with one type. If two types return a detail for the
        // same product ID, the later one overwrites the earlier in the map.
        for (String productType : getSupportedProductTypes()) {
            // TaskUtils.ProductUtils converts the supported type into the type value used in the
            // store query.
            String type = TaskUtils.ProductUtils.toProductType(productType);

            List<String> productIds = new ArrayList<>();
            for (IapProduct product : products) {
                productIds.add(product.getProductId());
            }

            List<ProductDetail> productDetails = queryProductDetails(type, productIds);
            for (ProductDetail productDetail : productDetails) {
                productDetailMap.put(productDetail.getProductId(), productDetail);
            }
        }

        final List<IapProductDetails> productDetailsList = new ArrayList<>();
        final List<IapProduct> invalidProductList = new ArrayList<>();

        for (IapProduct product : products) {
            ProductDetail detail = productDetailMap.get(product.getProductId());
            // Any one failed check makes a product invalid. For example, a product with a detail
            // and a supported type that is not activated goes to the invalid list. Both lists keep
            // catalog order.
            if (detail == null || !isProductTypeSupported(product.getProductType()) || !product.isActivated()) {
                invalidProductList.add(product);
            } else {
                productDetailsList.add(toProductDetails(product, detail));
            }
        }

        logQueryResult(productDetailsList, invalidProductList);

        // The first element holds the valid details and the second holds the invalid products.
        return new Pair<>(productDetailsList, invalidProductList);
    }

}
