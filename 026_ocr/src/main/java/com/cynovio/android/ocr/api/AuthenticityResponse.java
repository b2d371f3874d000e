package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card Certification Response
 */
public class AuthenticityResponse extends BaseResponse<Boolean> {
    /**
     * Authentication Status Key
     */
    @NonNull
    private static final String IS_AUTHENTICITY_KEY = "isAuthenticity";

    /**
     * Card authentication status
     */
    private final boolean authenticity;

    /**
     * Class Constructor
     *
     * @param jsonObject JSON data including card authentication status
     * @throws JSONException when JSON parsing fails.
     */
    AuthenticityResponse(@NonNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.authenticity = parseAuthenticity(jsonObject);
    }

    /**
     * Class Constructor
     *
     * @param jsonString JSON string format data including card authentication status
     * @throws JSONException when JSON parsing fails.
     */
    AuthenticityResponse(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Analyze and deliver card authentication information.
     *
     * @param jsonObject JSON data including card authentication status
     * @return Whether the card has been authenticated
     * @throws JSONException when JSON parsing fails.
     */
    private boolean parseAuthenticity(@NonNull JSONObject jsonObject) throws JSONException {
        // A failed response maps to false, the same as a successful check that found the card not
        // authentic. Use isSuccessful() to tell the two apart.
        if (!isSuccessful()) {
            return false;
        }

        JSONObject dataObject = jsonObject.getJSONObject("result");
        // Requires result.isAuthenticity; a missing or non-boolean value throws JSONException.
        return dataObject.getBoolean(IS_AUTHENTICITY_KEY);
    }

    @Nullable
    @Override
    Boolean getData() {
        // Autoboxed from a primitive, so this never returns null.
        return authenticity;
    }
}
