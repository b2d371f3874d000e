/*
 * Typed reply for the public key lookup: after the base class parses the header, the "result"
 * object becomes PublicKeyData only if the server marked the call successful.
 */
package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class PublicKeyResponse extends BaseResponse<PublicKeyData> {
    @Nullable
    private final PublicKeyData publicKeyData;

    PublicKeyResponse(@NonNull JSONObject json) throws JSONException {
        super(json);
        this.publicKeyData = parsePublicKeyData(json);
    }

    PublicKeyResponse(@NonNull String body) throws JSONException {
        this(new JSONObject(body));
    }

    @Nullable
    private PublicKeyData parsePublicKeyData(@NonNull JSONObject json) throws JSONException {
        // On failure the result object is never read, so a failed reply without one still parses
        // and getData() returns null.
        if (isSuccessful() == false) {
            return null;
        }

        return new PublicKeyData(json.getJSONObject(resultKey));
    }

    @Nullable
    @Override
    PublicKeyData getData() {
        return this.publicKeyData;
    }
}
