/*
 * Parses the product status response by passing the top-level result object to MobillProductList;
 * a missing or non-object result throws JSONException.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class QueryProductsResponseV3 extends MobillResponse {
    QueryProductsResponseV3(@NonNull String responseBody) throws JSONException {
        super(responseBody);
    }

    @NonNull
    MobillProductList parseProducts() throws JSONException {
        final JSONObject resultJsonObject = getJSONObject().getJSONObject("result");
        return new MobillProductList(resultJsonObject);
    }
}
