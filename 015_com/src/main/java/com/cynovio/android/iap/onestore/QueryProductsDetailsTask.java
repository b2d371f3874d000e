/*
 * Builds details for every product known to OneStoreManager and splits them into usable and
 * invalid ones. call() loads the product list, then queries the store's details once per
 * consumable product type, sending all product IDs each time. The answers are collected in a map
 * keyed by product ID. A product enters the details list only if the store returned a detail for
 * it, its type is consumable and it is activated; every other product lands in the invalid list.
 * Both lists are logged under QUERY_PRODUCTS and returned in a ProductDetailsResult. Any store or
 * conversion failure is logged and rethrown.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryProductsDetailsTask extends IapTask<QueryProductsDetailsTask.ProductDetailsResult> {
    private static final String TAG = "QueryProductsDetailsTask";

    @NonNull
    private final OneStoreManager serviceHelper;
    @Nullable
    private final String userId;

    /**
     * Holds the two lists produced by call(). call() passes two non-null lists, either of which
     * may be empty, although the fields permit null.
     */
    static class ProductDetailsResult {
        @Nullable
        private final List<IapProductDetails> productDetailsList;
        @Nullable
        private final List<IapProduct> invalidProductList;

        ProductDetailsResult(@Nullable List<IapProductDetails> productDetailsList,
                @Nullable List<IapProduct> invalidProductList) {
            this.productDetailsList = productDetailsList;
            this.invalidProductList = invalidProductList;
        }

        @Nullable
        public List<IapProductDetails> getProductDetailsList() {
            return productDetailsList;
        }

        @Nullable
        public List<IapProduct> getInvalidProductList() {
            return invalidProductList;
        }
    }

    QueryProductsDetailsTask(@NonNull OneStoreManager iapServiceHelper,
            @Nullable String userId) {
        this.serviceHelper = iapServiceHelper;
        this.userId = userId;
    }

    /**
     * A failure here is logged and rethrown, ending the whole task before any details are queried.
     */
    @NonNull
    private List<IapProduct> queryProductList() throws IapException {
        try {
            return serviceHelper.getProducts(false, true);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logFailure(e);
            throw e;
        }
    }

    @NonNull
    private List<ProductDetail> queryProductDetails(@NonNull String productType,
            @NonNull List<String> productIdList) throws IapException {
        try {
            String iapProductType = OneStoreManager.toIapProductType(productType);
            return serviceHelper.queryProductDetails(iapProductType, productIdList);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logFailure(e);
            throw e;
        }
    }

    @NonNull
    private IapProductDetails generateProductDetails(@NonNull IapProduct product,
            @NonNull ProductDetail productDetails) throws IapException {
        try {
            return OneStoreManager.toProductDetails(product, productDetails);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to generate product details." + e);
            logFailure(e);
            throw e;
        }
    }

    /**
     * Serialises the valid and invalid products as two separate JSON arrays of productId,
     * productSeq and productType maps. On a JSONException the stack trace is printed and the event
     * is logged with only the entries added before the failure.
     */
    private void logResult(@NonNull String message, @NonNull List<IapProductDetails> productDetailsList,
            @NonNull List<IapProduct> invalidProductList) {

        List<Map<String, String>> products = new ArrayList<>();
        for (IapProductDetails product : productDetailsList) {
            products.add(toProductMap(product));
        }

        List<Map<String, String>> invalidProducts = new ArrayList<>();
        for (IapProduct iapProduct : invalidProductList) {
            invalidProducts.add(toProductMap(iapProduct));
        }

        Map<String, String> extraMap = new HashMap<>();
        try {
            extraMap.put("products", new Json(products).toString());
            extraMap.put("invalidProducts", new Json(invalidProducts).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PurchaseLogger.log(serviceHelper, "QUERY_PRODUCTS", message, userId, extraMap);
    }

    private void logFailure(@NonNull IapException e) {
        PurchaseLogger.log(serviceHelper, "QUERY_PRODUCTS", e.getMessage(), userId, e.getResult());
    }

    /**
     * Also receives IapProductDetails from logResult, which this parameter type accepts. The map
     * carries only the identifying fields.
     */
    private Map<String, String> toProductMap(@NonNull IapProduct product) {
        Map<String, String> productMap = new HashMap<>();
        productMap.put("productId", product.getProductId());
        productMap.put("productSeq", product.getProductSequence());
        productMap.put("productType", product.getProductType());
        return productMap;
    }

    @Override
    @WorkerThread
    @NonNull
    public ProductDetailsResult call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task." +
                "\nuserId: " + userId);

        List<IapProduct> productList = queryProductList();
        Map<String, ProductDetail> productDetailMap = new HashMap<>();

        // The ID list is rebuilt from every product on each pass and sent for each consumable
        // type. If two queries return a detail for the same product ID, the later one overwrites
        // the earlier in the map.
        for (String productType : OneStoreManager.getConsumableProductTypes()) {
            List<String> productIdList = new ArrayList<>();
            for (IapProduct product : productList) {
                productIdList.add(product.getProductId());
            }

            List<ProductDetail> productDetailList = queryProductDetails(productType, productIdList);
            for (ProductDetail productDetail : productDetailList) {
                productDetailMap.put(productDetail.getProductId(), productDetail);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        // Example: take three products. A is consumable, activated and has a returned detail. B is
        // activated but has no returned detail. C is consumable with a returned detail but is not
        // activated. Only A is converted; B and C go to the invalid list.
        for (IapProduct product : productList) {
            ProductDetail productDetail = productDetailMap.get(product.getProductId());
            if (productDetail != null && OneStoreManager.isConsumableType(product.getProductType())
                    && product.isActivated()) {
                // A conversion failure for one product aborts the whole call rather than moving
                // that product to the invalid list.
                productDetailsList.add(generateProductDetails(product, productDetail));
            } else {
                invalidProductList.add(product);
            }
        }

        IapLog.d(TAG, "Product details query was successful." +
                "\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList);

        // Logged even when both lists are empty.
        logResult("Products details query was successful(" + productDetailsList.size() + " products).",
                productDetailsList, invalidProductList);
        return new ProductDetailsResult(productDetailsList, invalidProductList);
    }
}
