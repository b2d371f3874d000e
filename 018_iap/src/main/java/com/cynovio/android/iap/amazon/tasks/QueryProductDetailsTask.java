/*
 * Matches the server's product list against the Amazon catalogue and splits it into sellable
 * product details and invalid products. call fetches the server products and queries Amazon once
 * for each supported product type, sending every server product ID. It collects the returned
 * Products in a map keyed by SKU. Each server product then goes into exactly one of the two lists.
 * logQueryResult writes a debug log and an audit entry before the pair is returned.
 */
package com.cynovio.android.iap.amazon.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Product;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.audit.AuditParams;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;
import com.cynovio.android.iap.amazon.util.AmazonIapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task for querying products details from both server and service.
 * <p>
 * only products found in the both store will return in a successful result.
 */
public final class QueryProductDetailsTask extends AmazonIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String logTag = "QueryProductDetailsTask";

    QueryProductDetailsTask(@NonNull AmazonIapClient iapClient,
                            @Nullable String userId) {
        super(iapClient, "QUERY_PRODUCTS", userId);
    }

    QueryProductDetailsTask(@NonNull AmazonIapClient iapClient,
                            @Nullable String userId,
                            @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_PRODUCTS", userId, iapAuditLogger);
    }

    private void logQueryResult(@NonNull List<IapProductDetails> productDetailsList,
                                @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(logTag,
                "Product details query was successful.\n" +
                        "productDetailsList: " + productDetailsList + "\n" +
                        "invalidProductList: " + invalidProductList);

        final AuditParams entry = AuditParams.builder()
                .setValidProducts(productDetailsList)
                .setInvalidProducts(invalidProductList)
                .build();
        audit("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() +
                        " products).",
                entry);
    }

    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(logTag, "Execute the products details query task.");

        // Query product available in server
        final List<IapProduct> productList = queryProducts();

        // Query product available in current store
        final Map<String, Product> amazonProductMap = new HashMap<>();
        // The SKU list is the same for every type, so each product ID is sent to every type's
        // query. The map keeps one Product per SKU; if two types return the same SKU, the later
        // put wins.
        for (String itemType : getSupportedProductTypes()) {
            final String sdkProductType = AmazonIapHelper.toSdkProductType(itemType);
            // Rebuilt the same way on each pass of the outer loop.
            final List<String> skuList = new ArrayList<>();
            for (IapProduct product : productList) {
                skuList.add(product.getProductId());
            }
            final List<Product> amazonProducts = queryProductDetailsList(sdkProductType, skuList);
            for (Product amazonProduct : amazonProducts) {
                amazonProductMap.put(amazonProduct.getSku(), amazonProduct);
            }
        }

        // Only return products supported by the both store
        final List<IapProductDetails> productDetailsList = new ArrayList<>();
        final List<IapProduct> invalidProductList = new ArrayList<>();
        for (IapProduct product : productList) {
            final Product amazonProduct = amazonProductMap.get(product.getProductId());
            // A product is valid only if Amazon returned its SKU, its type is supported and it is
            // activated. For example, an activated product that Amazon did not return lands in
            // invalidProductList.
            if (amazonProduct != null &&
                    isProductTypeSupported(product.getProductType()) &&
                    product.isActivated()) {
                productDetailsList.add(toProductDetails(product, amazonProduct));
            } else {
                invalidProductList.add(product);
            }
        }

        // This audit runs even when no product is valid, unlike the purchase queries, which skip
        // empty results.
        logQueryResult(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }
}
