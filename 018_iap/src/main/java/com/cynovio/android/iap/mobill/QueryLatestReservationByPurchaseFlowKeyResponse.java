package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppStore API response to query the latest payment snapshot with purchase flow key.
 */
class QueryLatestReservationByPurchaseFlowKeyResponse extends MobillResponse {
    /**
     * Constructor.
     *
     * @param jsonResponse The response as JSON string.
     * @throws JSONException if the format of the string is invalid JSON.
     */
    QueryLatestReservationByPurchaseFlowKeyResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    /**
     * Get a payment reservation.
     *
     * @return A reservation. {@code null} will be returned if no reservation is found for the purchase flow key.
     * @throws JSONException if the format of the string is invalid JSON.
     */
    @Nullable
    MobillReservation getReservation() throws JSONException {
        // A missing "result" object means no reservation. When "result" is present, "hasReserved"
        // is required and a missing value throws JSONException.
        JSONObject resultObject = getJSONObject().optJSONObject("result");
        if (resultObject == null) {
            return null;
        }

        boolean hasReserved = resultObject.getBoolean("hasReserved");
        if (!hasReserved) {
            return null;
        }

        // "reserveInfo" is required once "hasReserved" is true.
        JSONObject reserveObject = resultObject.getJSONObject("reserveInfo");
        return new MobillReservation(reserveObject);
    }
}
