/*
 * Looks up store details for the product list and splits that list into products that can be shown
 * and products that cannot. Details are fetched once per supported product type and merged into a
 * map keyed by SKU. Each product is then matched against that map. The result pairs the usable
 * details with the rejected products, and both lists are always audited.
 */
package com.cynovio.android.iap.google.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import iap.helper.PurchaseHelper;

/**
 * The pair's first list holds built details, and its second holds the products that were rejected.
 */
class QueryProductsDetailsTask extends GoogleIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductsDetailsTask";

    QueryProductsDetailsTask(@NonNull GoogleIapClient iapClient,
                             @Nullable IapAccount iapAccount) {
        super(iapClient, "QUERY_PRODUCTS", iapAccount);
    }

    @VisibleForTesting
    QueryProductsDetailsTask(@NonNull GoogleIapClient iapClient,
                             @Nullable IapAccount account,
                             @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_PRODUCTS", account, iapAuditLogger);
    }

    @WorkerThread
    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        // This task calls no registration check before querying.
        List<IapProduct> allProducts = queryInactiveProducts();

        Map<String, SkuDetails> detailsMap = new HashMap<>();
        for (String supportedProductType : getSupportedProductTypes()) {
            String skuType = PurchaseHelper.toSkuType(supportedProductType);

            // The ID list is rebuilt on every pass and holds the same IDs each time, so every
            // supported type is queried for the full product list.
            List<String> productIds = new ArrayList<>();
            for (IapProduct product : allProducts) {
                productIds.add(product.getProductId());
            }

            List<SkuDetails> querySkuDetails = querySkuDetailsList(skuType, productIds);
            for (SkuDetails details : querySkuDetails) {
                // Keyed by SKU. If two types return the same SKU, the later type's details replace
                // the earlier ones.
                detailsMap.put(details.getSku(), details);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        // A product is usable only if all three hold: details were found for its ID, its type is
        // supported, and it is activated. Example: an activated product with no returned details
        // lands in the invalid list.
        for (IapProduct product : allProducts) {
            SkuDetails details = detailsMap.get(product.getProductId());
            if (details != null
                    && isSupportedProductType(product.getProductType())
                    && product.isActivated()) {

                productDetailsList.add(createProductDetails(product, details));

            } else {
                invalidProductList.add(product);
            }
        }

        // Audited even when both lists are empty, unlike the purchase queries, which skip auditing
        // on empty results.
        logQueryResult(productDetailsList, invalidProductList);

        Pair<List<IapProductDetails>, List<IapProduct>> queryResult = new Pair<>(productDetailsList, invalidProductList);

        return queryResult;
    }

    private void logQueryResult(@NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful.\n" +
                "productDetailsList: " + productDetailsList + "\n" +
                "invalidProductList: " + invalidProductList);

        AuditParams auditParams = AuditParams.builder()
                .setProductDetails(productDetailsList)
                .setInvalidProducts(invalidProductList)
                .build();

        logAuditEvent("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" + productDetailsList.size() + " products).", auditParams);
    }
}
