/*
 * Parses the reply to a purchase event write, using MobillResponse unchanged for header,
 * result-code and trace-error access.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * The purchase event response.
 */
public final class PurchaseEventResponse extends MobillResponse {

    PurchaseEventResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }
}
