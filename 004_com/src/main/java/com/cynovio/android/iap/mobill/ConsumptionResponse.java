/*
 * Parses a consumption reply and relies entirely on MobillResponse for header and trace-error
 * access.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class ConsumptionResponse extends MobillResponse {
    ConsumptionResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }
}
