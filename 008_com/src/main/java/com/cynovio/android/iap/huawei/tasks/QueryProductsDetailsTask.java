/*
 * Splits the configured products into those the store returns details for and those it does not.
 * It queries the product list, then sends one details query per supported product type for the
 * activated products of that type, and collects the answers in a map keyed by product id. Each
 * product is then looked up in that map: a hit becomes product details, and a miss goes to the
 * invalid list. Both lists are logged, audited and returned as a pair, with the details list
 * first.
 */
package com.cynovio.android.iap.huawei.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.huawei.hms.iap.entity.ProductInfo;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.iap.huawei.audit.AuditParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.ProductHelper;

/**
 * Task for the products details query.
 */
class QueryProductsDetailsTask extends AbstractHuaweiIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductsDetailsTask";

    QueryProductsDetailsTask(@NonNull HuaweiIapClient iapClient, @Nullable String userId) {
        super(iapClient, "QUERY_PRODUCTS", userId);
    }

    @VisibleForTesting
    QueryProductsDetailsTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger, @Nullable String userId) {
        super(iapClient, iapAuditLogger, "QUERY_PRODUCTS", userId);
    }

    /**
     * Audits even when both lists are empty. The count in the message covers only the valid
     * products.
     */
    private void recordQueryResult(@NonNull List<IapProductDetails> productDetailsList,
                                   @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful.\n"
                + "productDetailsList: " + productDetailsList + "\n"
                + "invalidProductList: " + invalidProductList
        );

        AuditParams auditParams = AuditParams.builder()
                .setValidProducts(productDetailsList)
                .setInvalidProducts(invalidProductList)
                .build();

        recordAction("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" + productDetailsList.size() + " products).", auditParams);
    }

    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        List<IapProduct> products = queryProducts();
        // Keyed by product id, so if two answers share an id the later one overwrites the earlier.
        Map<String, ProductInfo> productInfoMap = new HashMap<>();

        for (String productType : getSupportedProductTypes()) {
            // Converted once per type because the store details query takes a numeric type code.
            int productTypeCode = ProductHelper.toProductTypeCode(productType);

            List<String> productIds = new ArrayList<>();
            for (IapProduct product : products) {
                // Deactivated products are never queried, so unless their id comes back for
                // another entry they end up in the invalid list.
                if (product.isActivated() && productType.equalsIgnoreCase(product.getProductType())) {
                    productIds.add(product.getProductId());
                }
            }

            // A type with no activated products skips the store call entirely.
            if (!productIds.isEmpty()) {
                List<ProductInfo> informs = queryProductDetails(productTypeCode, productIds);
                for (ProductInfo productInfo : informs) {
                    productInfoMap.put(productInfo.getProductId(), productInfo);
                }
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        // Example: with products A (activated, returned), B (deactivated) and C (activated, not
        // returned), the details list holds A and the invalid list holds B and C. Each list keeps
        // the order of queryProducts.
        for (IapProduct product : products) {
            ProductInfo productInfo = productInfoMap.get(product.getProductId());
            if (productInfo == null) {
                invalidProductList.add(product);
            } else {
                productDetailsList.add(ProductHelper.toProductDetails(product, productInfo));
            }
        }

        recordQueryResult(productDetailsList, invalidProductList);

        return new Pair<>(productDetailsList, invalidProductList);
    }

}
