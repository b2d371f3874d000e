/*
 * Builds the in-app product catalogue. call fetches the requested products, queries store details
 * once per supported product type using every requested ID, and merges the results into a map
 * keyed by product ID. It then splits the requested products into those with usable details and
 * those without. The returned pair holds the details list first and the invalid products second,
 * and logQueryResult logs and audits both.
 */
package com.cynovio.android.iap.onestore.v16.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.v16.audit.AuditParams;
import com.cynovio.android.iap.onestore.v16.audit.IapAuditLogger;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type of task that queries available in-app products.
 */
public final class QueryProductDetailsTask extends OneStoreIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductDetailsTask";

    QueryProductDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId) {
        super(iapClient, "QUERY_PRODUCTS", userId);
    }

    QueryProductDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_PRODUCTS", userId, iapAuditLogger);
    }

    /**
     * Writes a debug log and a success audit entry; the message counts only the valid products,
     * while the audit parameters carry both lists.
     */
    private void logQueryResult(@NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful.\n"
                + "productDetailsList: " + productDetailsList + "\ninvalidProductList: "
                + invalidProductList);

        AuditParams params =
                AuditParams.builder()
                        .validIapProducts(productDetailsList)
                        .invalidIapProducts(invalidProductList)
                        .build();

        // Audits even when both lists are empty, unlike the purchase query tasks, which skip empty
        // results.
        logSuccessWithParams("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).", params);
    }

    /**
     * {@inheritDoc}
     *
     * @see #queryProducts()
     * @see #queryProductDetailsList(String, List)
     */
    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        // The requested products drive both the ID lists and the final split, so each one ends up
        // in exactly one of the two result lists.
        List<IapProduct> requestProducts = queryProducts();

        // Query the product details separately for each supported product type.
        Map<String, Response.Product> productCache = new HashMap<>();
        // Every type query receives the same full ID list, whatever each product's own type. If a
        // product comes back under several types it is kept once, and the entry from the later
        // type overwrites the earlier one in the map.
        for (String productType : getSupportedProductTypes()) {
            List<String> productIds = new ArrayList<>();
            for (IapProduct requestProduct : requestProducts) {
                productIds.add(requestProduct.getProductId());
            }
            // Query the products based on the converted product type and product ids.
            List<Response.Product> products =
                    queryProductDetailsList(OneStoreIapHelper.toOneStoreProductType(productType), productIds);
            for (Response.Product product : products) {
                productCache.put(product.id, product);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        for (IapProduct requestProduct : requestProducts) {
            // The lookup is by ID alone, so it does not matter which type query returned the
            // product.
            Response.Product product = productCache.get(requestProduct.getProductId());
            // A product is invalid when the store returned no entry for its ID, when its own
            // declared type is unsupported, or when it is not activated. For example, an activated
            // product whose ID the store did not return goes to the invalid list.
            if (product != null && isProductTypeSupported(requestProduct.getProductType()) && requestProduct.isActivated()) {
                // Build product details from the requested product and the queried product.
                IapProductDetails productDetails = toProductDetails(requestProduct, product);
                productDetailsList.add(productDetails);

            } else {
                invalidProductList.add(requestProduct);
            }
        }

        logQueryResult(productDetailsList, invalidProductList);

        // Pair.first is the details list and Pair.second is the invalid list; callers read them in
        // that order.
        return new Pair<>(productDetailsList, invalidProductList);
    }
}
