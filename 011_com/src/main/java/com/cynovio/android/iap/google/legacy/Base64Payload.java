/*
 * Decodes a Base64 developer payload into JSON and builds a consumable payload whose price and
 * currency are read from that same JSON rather than supplied by the caller.
 */
package com.cynovio.android.iap.google.legacy;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class Base64Payload extends ConsumablePayload {
    public Base64Payload(
            @NonNull final String base64Payload
    ) throws JSONException {
        this(new JSONObject(new String(Base64.decode(base64Payload, Base64.NO_WRAP))));
    }

    private Base64Payload(@NonNull final JSONObject jsonObject) throws JSONException {
        // The JSON must hold "priceMicros", "currency" and a "userSession.userId" string,
        // otherwise JSONException is thrown.
        super(
                jsonObject,
                jsonObject.getLong("priceMicros"),
                jsonObject.getString("currency")
        );
    }
}
