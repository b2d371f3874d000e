/*
 * Queries the products through the inherited queryProducts and splits them into two lists:
 * products that yield details, and products that are rejected. A product is rejected when it is
 * null, has an unsupported type, is not activated, or makes getProductDetails throw an
 * IapException. Both lists are written to the audit log and then returned as a Pair. A null entry
 * is kept as null in the invalid list. An exception from queryProducts ends call before any audit
 * entry is written.
 */
package com.cynovio.android.iap.mycard.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.iap.mycard.audit.AuditLogger;
import com.cynovio.android.iap.mycard.audit.AuditParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Query products details task.
 *
 */
class QueryProductsDetailsTask extends MyCardIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {

    private static final String TAG = "QueryProductsDetailsTask";

    QueryProductsDetailsTask(@NonNull MyCardIapClient iapClient, @Nullable String userId) {
        super(iapClient, "QUERY_PRODUCTS", userId);
    }

    @VisibleForTesting
    QueryProductsDetailsTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, @NonNull AuditLogger iapAuditLogger) {
        // Same task name as the other constructor, but the audit logger is injected rather than
        // left to the superclass.
        super(iapClient, "QUERY_PRODUCTS", userId, iapAuditLogger);
    }

    @Override
    @WorkerThread
    @NonNull
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        // Query products.
        final List<IapProduct> productList = queryProducts();

        // Classify products by valid/invalid.
        final List<IapProductDetails> productDetailsList = new ArrayList<>();
        final List<IapProduct> invalidProductList = new ArrayList<>();
        IapProductDetails productDetails;
        for (IapProduct product : productList) {
            // The null check comes first, so getProductType and isActivated are never called on a
            // null entry; the || chain stops at the first failing test.
            if (product == null || !isSupportedProductType(product.getProductType()) || !product.isActivated()) {
                invalidProductList.add(product);
            } else {
                try {
                    // Only IapException is caught here, so one product with bad details is moved
                    // to the invalid list without failing the whole query.
                    productDetails = getProductDetails(product);
                    productDetailsList.add(productDetails);
                } catch (IapException e) {
                    IapLog.d(TAG, "Product details are invalid.", e);
                    invalidProductList.add(product);
                }
            }
        }

        // Report the result.
        reportSuccess(productDetailsList, invalidProductList);

        // Returns the same list instances that were just audited, with the valid details first and
        // the rejected products second.
        return new Pair<>(productDetailsList, invalidProductList);
    }

    /**
     * Called when the result of this task is success.
     *
     * @param productDetailsList The valid product details list.
     * @param invalidProductList The invalid product list.
     */
    private void reportSuccess(@NonNull final List<IapProductDetails> productDetailsList, @NonNull final List<IapProduct> invalidProductList) {
        IapLog.d(TAG,
                "Product details query was successful." +
                "\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList
        );

        // Log audit.
        final AuditParams auditParams = AuditParams.builder()
                .setValidProducts(productDetailsList)
                .setInvalidProducts(invalidProductList)
                .build();

        // The count covers valid products only. For example, 3 valid and 2 invalid products give
        // "(3 products)".
        logAudit("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).",
                auditParams);
    }
}
