package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Wraps a reservation call's response; getResult builds a MobillReservation from the "result"
 * object and throws JSONException if that key is missing or not an object.
 */
class ReservationResponse extends MobillResponse {

    ReservationResponse(@NonNull String jsonResults) throws JSONException {
        super(jsonResults);
    }

    @NonNull
    MobillReservation getResult() throws JSONException {
        return new MobillReservation(getJSONObject().getJSONObject("result"));
    }

}
