/*
 * Turns a developer payload into an unreserved purchase payload of type "CONSUMABLE", with price
 * and currency from the caller and the user id from the payload's nested "userSession" object.
 * Construction chains from Base64 string to JSONObject, then to UserSession, then to the super
 * constructor.
 */
package com.cynovio.android.iap.google.legacy;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.payloads.UnreservedPurchasePayload;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumablePayload extends UnreservedPurchasePayload {
    ConsumablePayload(
            @NonNull final String base64Payload,
            long price,
            @NonNull String currencyCode
    ) throws JSONException {
        // Base64.decode throws IllegalArgumentException on malformed input, and the decoded bytes
        // are read with the platform default charset.
        this(new JSONObject(new String(Base64.decode(base64Payload, Base64.NO_WRAP))), price, currencyCode);
    }

    ConsumablePayload(
            @NonNull final JSONObject jsonObject,
            long price,
            @NonNull String currencyCode
    ) throws JSONException {
        // A missing "userSession" object or "userId" string throws JSONException before the super
        // constructor runs.
        this(price, currencyCode, new UserSession(jsonObject.getJSONObject("userSession")));
    }

    private ConsumablePayload(
            long price,
            @NonNull String currencyCode,
            @NonNull UserSession userSession
    ) {
        super("CONSUMABLE", price, currencyCode, userSession.getUserId());
    }

    private static class UserSession {
        @NonNull
        private final String userId;

        UserSession(@NonNull final JSONObject jsonObject) throws JSONException {
            userId = jsonObject.getString("userId");
        }

        @NonNull
        String getUserId() {
            return userId;
        }
    }
}
