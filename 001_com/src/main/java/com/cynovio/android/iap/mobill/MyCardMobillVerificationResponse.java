/*
 * Parses a verify-purchase reply; toPurchase wraps its result object, throwing JSONException when
 * result is absent or not an object.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

final class MyCardMobillVerificationResponse extends MobillResponse {
    MyCardMobillVerificationResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    MyCardMobillPurchase toPurchase() throws JSONException {
        return new MyCardMobillPurchase(super.getJSONObject().getJSONObject("result"));
    }
}
