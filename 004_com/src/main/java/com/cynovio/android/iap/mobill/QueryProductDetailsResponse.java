/*
 * Wraps the product-details response; getResult hands the "result" object to
 * QueryProductDetailsResult and throws JSONException if that key is missing or not an object.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class QueryProductDetailsResponse extends MobillResponse {

    QueryProductDetailsResponse(@NonNull String jsonResults) throws JSONException {
        super(jsonResults);
    }

    @NonNull
    QueryProductDetailsResult getResult() throws JSONException {
        return new QueryProductDetailsResult(getJSONObject().getJSONObject("result"));
    }
}
