/*
 * Turns a response Bundle into a list of ProductDetail objects: the "responseCode" entry is mapped
 * through OneStoreResult, any failure is raised as an exception, and only then is each JSON string
 * in "productDetailList" parsed.
 */
package com.cynovio.android.iap.onestore.client.api;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class ProductDetailsResult {
    private @NonNull final List<ProductDetail> productDetails = new ArrayList<>();

    ProductDetailsResult(@NonNull Bundle bundle) throws SecurityException, NeedUpdateException, OneStoreException {
        // Bundle.getInt yields 0 when the key is absent, so a missing code is judged as code 0.
        int responseCode = bundle.getInt("responseCode");

        OneStoreResult iapResult = OneStoreResult.fromResponseCode(responseCode);
        if (iapResult.isFailure()) {
            switch (iapResult) {
                case RESULT_SECURITY_ERROR: {
                    throw new SecurityException();
                }
                case RESULT_NEED_UPDATE: {
                    throw new NeedUpdateException();
                }
                default: {
                    throw new OneStoreException(iapResult);
                }
            }
        }

        List<String> products = bundle.getStringArrayList("productDetailList");
        // A missing list leaves the result empty instead of failing.
        if (products != null) {
            for (String product : products) {
                try {
                    productDetails.add(new ProductDetail(product));
                } catch (JSONException e) {
                    // One malformed entry aborts construction, so callers never see a partly
                    // parsed list.
                    throw new OneStoreException(OneStoreResult.IAP_ERROR_DATA_PARSING);
                }
            }
        }
    }

    public @NonNull List<ProductDetail> getProductDetails() {
        // Returns the internal list itself, not a copy.
        return productDetails;
    }
}
