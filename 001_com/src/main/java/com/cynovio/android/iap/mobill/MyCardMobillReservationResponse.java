/*
 * Parses a reserve-purchase reply; toReservation wraps its result object, throwing JSONException
 * when result is absent or not an object.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

final class MyCardMobillReservationResponse extends MobillResponse {
    MyCardMobillReservationResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    MyCardMobillReservation toReservation() throws JSONException {
        return new MyCardMobillReservation(super.getJSONObject().getJSONObject("result"));
    }
}
