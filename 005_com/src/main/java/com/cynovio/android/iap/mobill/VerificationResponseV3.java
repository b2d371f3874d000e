/*
 * Parses a verification response by building a MobillPurchase from the top-level result object; a
 * missing or non-object result throws JSONException.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationResponseV3 extends MobillResponse {
    VerificationResponseV3(@NonNull String responseBody) throws JSONException {
        super(responseBody);
    }

    @NonNull
    MobillPurchase parseVerification() throws JSONException {
        final JSONObject resultJsonObject = getJSONObject().getJSONObject("result");
        return new MobillPurchase(resultJsonObject);
    }
}
