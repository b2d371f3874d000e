/*
 * Wraps a response body through MobillResponse and reads its result object as an
 * ExtPayMobillPurchase; getPurchase throws JSONException when result is missing or is not an
 * object.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class QueryExternalPurchaseResponse extends MobillResponse {
    QueryExternalPurchaseResponse(@NonNull String responseBody) throws JSONException {
        super(responseBody);
    }

    @NonNull
    ExtPayMobillPurchase getPurchase() throws JSONException {
        return new ExtPayMobillPurchase(getJSONObject().getJSONObject("result"));
    }
}
