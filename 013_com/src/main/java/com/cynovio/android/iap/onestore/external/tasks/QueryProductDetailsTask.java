/*
 * Builds details for the registered products and separates out the ones that cannot be offered.
 * Each product from the base task's getProducts is either converted by getProductDetails or placed
 * in the invalid list, so every input lands in exactly one of the two lists. The returned pair
 * holds the valid details first and the invalid products second. Both lists are logged and audited
 * before the pair is returned.
 */
package com.cynovio.android.iap.onestore.external.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.external.audit.AuditLogger;
import com.cynovio.android.iap.onestore.external.audit.AuditParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that queries the details of registered products.
 */
public final class QueryProductDetailsTask extends OneStoreIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductDetailsTask";

    QueryProductDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId) {
        super(iapClient, "QUERY_PRODUCTS", userId);
    }

    QueryProductDetailsTask(@NonNull OneStoreClient iapClient, @Nullable String userId, @NonNull AuditLogger iapAuditLogger) {
        super(iapClient, "QUERY_PRODUCTS", userId, iapAuditLogger);
    }

    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        List<IapProduct> products = getProducts();
        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        for (IapProduct product : products) {
            // A product is rejected when it is null, of a type the base task does not support, or
            // not activated; a null entry is kept in the invalid list as null.
            if (product == null || !isSupportedProductType(product.getProductType()) || !product.isActivated()) {
                invalidProductList.add(product);
                continue;
            }

            // A failed lookup only moves that product to the invalid list and the loop continues,
            // so one bad product does not fail the whole query.
            try {
                productDetailsList.add(getProductDetails(product));
            } catch (IapException e) {
                IapLog.d(TAG, "Product details are invalid.", e);
                invalidProductList.add(product);
            }
        }

        logProductDetails(productDetailsList, invalidProductList);

        return new Pair<>(productDetailsList, invalidProductList);
    }

    /**
     * Unlike the purchase query tasks, this writes the audit entry even when both lists are empty.
     */
    private void logProductDetails(
            @NonNull List<IapProductDetails> productDetailsList,
            @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful." +
                "\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList);

        AuditParams auditParams = AuditParams.builder()
                .productDetails(productDetailsList)
                .invalidProducts(invalidProductList)
                .build();
        logDebug("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).", auditParams);
    }
}
