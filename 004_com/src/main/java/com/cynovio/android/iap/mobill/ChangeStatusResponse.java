/*
 * Parses a status-change reply, using MobillResponse unchanged for header, result-code and
 * trace-error access.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * The change status response.
 */
class ChangeStatusResponse extends MobillResponse {
    ChangeStatusResponse(@NonNull String jsonString) throws JSONException {
        super(jsonString);
    }
}
