/*
 * Wraps the purchase-event response body and adds nothing beyond the superclass constructor.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class PurchaseEventResponseV3 extends MobillResponse {
    PurchaseEventResponseV3(@NonNull String responseBody) throws JSONException {
        super(responseBody);
    }
}
