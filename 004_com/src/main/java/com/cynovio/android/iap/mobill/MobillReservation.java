/*
 * Gives read-only access to a payment reservation JSON object. Each getter reads one fixed key and
 * turns a missing key or JSON null into null, or into 0 for the reservation time. getExtras
 * returns whatever keys remain once the fixed ones are removed. Equality, hashing and toString use
 * the JSON text captured when the object is created.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobillReservation
 */
public class MobillReservation {
    private static final String PRODUCT_ID = "productId";
    private static final String MARKET_ID = "marketId";
    private static final String APP_ID = "appId";
    private static final String PAYMENT_SEQ = "paymentSeq";
    private static final String USER_KEY = "userKey";
    private static final String REGISTER_TIME_MILLIS = "registerTimeMillis";
    private static final String ACCESS_TOKEN = "accessToken";

    /**
     * These are the keys that have dedicated getters, and getExtras removes exactly these. If a
     * getter is added, its key belongs here too, or it will also show up in the extras.
     */
    private static final String[] RESERVED_KEYS = new String[]{
            PRODUCT_ID,
            MARKET_ID,
            APP_ID,
            PAYMENT_SEQ,
            USER_KEY,
            REGISTER_TIME_MILLIS,
            ACCESS_TOKEN
    };

    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    MobillReservation(@NonNull JSONObject paymentReservation) {
        // The text is captured once here and drives equals, hashCode and toString. The JSONObject
        // is held by reference, so later changes to it reach the getters but not this snapshot.
        this.jsonString = paymentReservation.toString();
        this.json = paymentReservation;
    }

    /**
     * Product identifier.
     */
    @Nullable
    public String getProductId() {
        // isNull is true both for an absent key and for a JSON null, so both return null before
        // optString runs. Every getter below uses the same pattern.
        return json.isNull(PRODUCT_ID) ? null : json.optString(PRODUCT_ID, null);
    }

    /**
     * Store code.
     */
    @Nullable
    public String getStoreCode() {
        return json.isNull(MARKET_ID) ? null : json.optString(MARKET_ID, null);
    }

    /**
     * Package name of the application.
     */
    @Nullable
    public String getPackageName() {
        return json.isNull(APP_ID) ? null : json.optString(APP_ID, null);
    }

    /**
     * The payment serial number of the product.
     */
    @Nullable
    public String getPaymentSequence() {
        return json.isNull(PAYMENT_SEQ) ? null : json.optString(PAYMENT_SEQ, null);
    }

    /**
     * The id of the user who reserved a purchase.
     */
    @Nullable
    public String getUserId() {
        return json.isNull(USER_KEY) ? null : json.optString(USER_KEY, null);
    }

    /**
     * The time that purchase was reserved.
     */
    public long getReservationTime() {
        // A missing or null time gives 0, the same value as a real zero timestamp.
        return json.isNull(REGISTER_TIME_MILLIS) ? 0 : json.optLong(REGISTER_TIME_MILLIS, 0);
    }

    /**
     * Access token.
     */
    @Nullable
    public String getAccessToken() {
        return json.isNull(ACCESS_TOKEN) ? null : json.optString(ACCESS_TOKEN, null);
    }

    /**
     * The extra keys and values.
     */
    @Nullable
    public Map<String, Object> getExtras() {
        // Starts from every key in json and then drops the reserved ones. An object that holds
        // only reserved keys returns null, not an empty map.
        Map<String, Object> extras = dorvobex.JsonUtils.toMap(json);
        for (String key : RESERVED_KEYS) {
            extras.remove(key);
        }
        return extras.isEmpty() ? null : extras;
    }

    /**
     * Returns object as JSON string.

     * @param indentSpaces Indentation spaces.
     * @return JSON string
     */
    @Nullable
    public String toJsonString(int indentSpaces) {
        try {
            // toString(int) declares JSONException; it is swallowed, so the method returns null
            // when it fails.
            return json.toString(indentSpaces);
        } catch (JSONException unused) {
            // Ignore.
        }

        return null;
    }

    @Override
    public int hashCode() {
        // Based only on jsonString, so it stays consistent with equals.
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The exact-class check keeps a subclass instance from ever being equal to this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MobillReservation that = (MobillReservation) o;

        // Compares serialized text, so two reservations are equal only when their JSON strings
        // match exactly.
        return TextUtils.equals(jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillReservation: " + jsonString;
    }
}
