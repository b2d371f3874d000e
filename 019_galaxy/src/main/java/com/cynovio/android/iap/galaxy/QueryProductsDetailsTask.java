/*
 * Builds the details for the products from GalaxyIapHelper.getProducts and sorts them into valid
 * details and invalid products. call() fetches the product list and queries store details for all
 * product IDs once per consumable type. It merges the answers into one map keyed by product ID,
 * then walks the product list in order to classify each product. Every helper failure is reported
 * under QUERY_PRODUCTS and rethrown, which ends the task. A success event with both lists is
 * always logged, even when both are empty.
 */
package com.cynovio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryProductsDetailsTask extends IapTask<QueryProductsDetailsTask.ProductsDetailsResult> {

    private static final String TAG = "QueryProductsDetailsTask";

    @NonNull
    private final GalaxyIapHelper helper;

    /**
     * Used only in debug and IapLogger output. No check rejects null.
     */
    @Nullable
    private final String userId;

    QueryProductsDetailsTask(@NonNull GalaxyIapHelper helper, @Nullable String userId) {
        this.helper = helper;
        this.userId = userId;
    }

    @NonNull
    private List<com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct> queryProductDetails(
            @NonNull String productType,
            @NonNull List<String> productIds)
            throws IapException {
        // Wraps helper.queryProductDetails so that a failure is reported with its result code
        // before it is rethrown.
        try {
            return helper.queryProductDetails(productType, productIds);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details list." + exception);
            reportFailure(exception);
            throw exception;
        }
    }

    @NonNull
    private List<IapProduct> queryProducts() throws IapException {
        try {
            // The two boolean flags are fixed values. Any failure here aborts the task before any
            // details are queried.
            return helper.getProducts(false, true);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product list." + exception);
            reportFailure(exception);
            throw exception;
        }
    }

    private void reportSuccess(
            @NonNull String message,
            @NonNull List<IapProductDetails> productDetailsList,
            @NonNull List<IapProduct> invalidProductList) {
        // productToMap takes an IapProduct, so each IapProductDetails is logged through that type.
        // Only its ID, sequence and type fields are kept.
        final List<Map<String, String>> products = new ArrayList<>();
        for (IapProductDetails productDetails : productDetailsList) {
            products.add(productToMap(productDetails));
        }

        final List<Map<String, String>> invalidProducts = new ArrayList<>();
        for (IapProduct iapProduct : invalidProductList) {
            invalidProducts.add(productToMap(iapProduct));
        }

        final Map<String, String> params = new HashMap<>();
        // If the first put throws, neither key is added, and the event is logged with an empty
        // parameter map.
        try {
            params.put("products", new Json(products).toString());
            params.put("invalidProducts", new Json(invalidProducts).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IapLogger.log(helper,
                "QUERY_PRODUCTS",
                message,
                userId,
                params);
    }

    private void reportFailure(@NonNull IapException exception) {
        IapLogger.log(
                helper,
                "QUERY_PRODUCTS",
                (exception.getMessage() == null) ? "" : exception.getMessage(),
                userId,
                exception.getResult());
    }

    /**
     * Builds a three-key map. The product sequence is stored under the key "productSeq".
     */
    private Map<String, String> productToMap(@NonNull IapProduct product) {
        final Map<String, String> productMap = new HashMap<>();
        productMap.put("productId", product.getProductId());
        productMap.put("productSeq", product.getProductSequence());
        productMap.put("productType", product.getProductType());
        return productMap;
    }

    @WorkerThread
    @NonNull
    @Override
    public ProductsDetailsResult call() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.\nuserId: " + userId);

        // Query products.
        final List<IapProduct> productList = queryProducts();

        // Map each product with its details.
        final Map<String, com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct> productDetailsMap = new HashMap<>();
        // Every product ID is queried under every type from GalaxyIapHelper.getConsumableTypes(). The same ID list is
        // rebuilt for each type.
        for (String productType : GalaxyIapHelper.getConsumableTypes()) {
            final List<String> productIdList = new ArrayList<>();
            for (IapProduct product : productList) {
                productIdList.add(product.getProductId());
            }
            // Issues one helper call per type. For example, two types and three products make two
            // calls of three IDs each. A failure in any call aborts the whole task.
            List<com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct> detailsList =
                    queryProductDetails(productType, productIdList);
            for (com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetails : detailsList) {
                // Keyed by getProductId() so that the lookup by product ID below finds it. If two types
                // return the same key, the later one wins.
                productDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }

        // Fetch valid products and order products based on product list result.
        final List<IapProductDetails> validProductDetailsList = new ArrayList<>();
        final List<IapProduct> invalidProductList = new ArrayList<>();
        // Walking productList rather than the map keeps output order equal to the product list.
        // For example, with A, B, C where only B lacks details, the valid list is [A, C] and the
        // invalid list is [B].
        for (IapProduct product : productList) {
            com.cynovio.android.iap.galaxy.client.GalaxyStoreProduct productDetails =
                    productDetailsMap.get(product.getProductId());
            // A product is invalid if it has no details, if GalaxyIapHelper.isConsumableType rejects its type, or if it
            // is not activated.
            if ((productDetails == null) ||
                    !GalaxyIapHelper.isConsumableType(product.getProductType()) ||
                    !product.isActivated()) {
                invalidProductList.add(product);
            } else {
                // Combines the catalog product with its store details into the IapProductDetails
                // that is returned.
                validProductDetailsList.add(GalaxyIapHelper.toProductDetails(product, productDetails));
            }
        }

        IapLog.d(TAG, "Product details query was successful."
                + "\nproductDetailsList: " + validProductDetailsList
                + "\ninvalidProductList: " + invalidProductList);

        // The count in the message covers only valid products.
        reportSuccess("Products details query was successful("
                        + validProductDetailsList.size() + " products).",
                validProductDetailsList, invalidProductList);

        // Both lists are non-null here, even though the result type permits null.
        return new ProductsDetailsResult(validProductDetailsList, invalidProductList);
    }

    /**
     * Holds the two lists from call(). The getters return the same list instances that were passed
     * to the constructor.
     */
    static class ProductsDetailsResult {

        @Nullable
        private final List<IapProductDetails> productDetailsList;

        @Nullable
        private final List<IapProduct> invalidProductList;

        ProductsDetailsResult(
                @Nullable List<IapProductDetails> productDetailsList,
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
}
