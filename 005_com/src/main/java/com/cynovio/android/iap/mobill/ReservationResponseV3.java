/*
 * Parses the reservation response by building a MobillReservation from the top-level result
 * object; a missing or non-object result throws JSONException.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class ReservationResponseV3 extends MobillResponse {
    ReservationResponseV3(@NonNull String responseBody) throws JSONException {
        super(responseBody);
    }

    @NonNull
    MobillReservation parseReservation() throws JSONException {
        final JSONObject resultJsonObject = getJSONObject().getJSONObject("result");
        return new MobillReservation(resultJsonObject);
    }
}
