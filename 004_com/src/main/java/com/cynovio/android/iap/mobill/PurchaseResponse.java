/*
 * Wraps a purchase call's JSON response; getResult builds a MobillPurchase from the "result"
 * object and throws JSONException if it is missing or not an object.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class PurchaseResponse extends MobillResponse {

    PurchaseResponse(@NonNull String jsonResults) throws JSONException {
        super(jsonResults);
    }

    @NonNull
    MobillPurchase getResult() throws JSONException {
        return new MobillPurchase(getJSONObject().getJSONObject("result"));
    }
}
