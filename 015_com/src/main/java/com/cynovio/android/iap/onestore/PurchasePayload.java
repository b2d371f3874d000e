/*
 * Base payload that holds a product type as a small integer code. It serializes that code to JSON
 * under a short key, and to Base64 of the JSON. Subclasses add their own keys by overriding toJson
 * and calling super, so toBase64, toJsonString and toPrettyJsonString include every key. It also
 * offers decimal-to-hex helpers for compact numeric values.
 */
package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase payload
 * Base64 encoding JSON serialization helper
 */
/* default */ class PurchasePayload {
    private static final String PRODUCT_TYPE_KEY = "pt";

    /**
     * These codes, not the names, are what goes into the JSON; the two switches below must keep
     * each name paired with exactly one code.
     */
    private static final int CONSUMABLE_CODE = 0;
    private static final int NON_CONSUMABLE_CODE = 1;
    private static final int AUTO_RENEWABLE_CODE = 2;
    private static final int NON_RENEWABLE_CODE = 3;

    private static final String CONSUMABLE = "CONSUMABLE";
    private static final String NON_CONSUMABLE = "NON_CONSUMABLE";
    private static final String AUTO_RENEWABLE = "AUTO_RENEWABLE";
    private static final String NON_RENEWABLE = "NON_RENEWABLE";

    private final int productTypeCode;

    /**
     * A name outside the four listed throws IllegalArgumentException, so a payload can't be built
     * for an unknown product type.
     */
    private static int parseProductTypeCode(@NonNull String productType) {
        switch (productType) {
            case CONSUMABLE:
                return CONSUMABLE_CODE;

            case NON_CONSUMABLE:
                return NON_CONSUMABLE_CODE;

            case AUTO_RENEWABLE:
                return AUTO_RENEWABLE_CODE;

            case NON_RENEWABLE:
                return NON_RENEWABLE_CODE;

            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    @NonNull
    private static String toProductTypeName(int productTypeCode) {
        switch (productTypeCode) {
            case CONSUMABLE_CODE:
                return CONSUMABLE;

            case NON_CONSUMABLE_CODE:
                return NON_CONSUMABLE;

            case AUTO_RENEWABLE_CODE:
                return AUTO_RENEWABLE;

            case NON_RENEWABLE_CODE:
                return NON_RENEWABLE;

            default:
                throw new IllegalArgumentException("Unknown product number.");
        }
    }

    /* default */ PurchasePayload(@NonNull String productType) {
        this.productTypeCode = parseProductTypeCode(productType);
    }

    /* default */ PurchasePayload(@NonNull JSONObject jsonObject) throws JSONException {
        // The code read from JSON is not checked here; a value outside 0 to 3 only fails when
        // getProductType is called.
        this.productTypeCode = jsonObject.getInt(PRODUCT_TYPE_KEY);
    }

    /* default */
    @Nullable
    static String integerToHex(@NonNull String integerString) {
        try {
            // Converts a decimal string to lowercase hex, for example "255" to "ff". Non-numeric
            // input prints a stack trace and returns null instead of throwing.
            return new BigInteger(integerString).toString(16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /* default */
    @Nullable
    static String hexToInteger(@NonNull String hexString) {
        try {
            // Reverse of integerToHex, for example "ff" to "255"; invalid hex returns null.
            return new BigInteger(hexString, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    public String getProductType() {
        return toProductTypeName(productTypeCode);
    }

    @NonNull
    /* default */ String toBase64() throws JSONException {
        final String payloadJson = toJson().toString();
        // NO_WRAP keeps the encoded payload on a single line with no line breaks.
        return Base64.encodeToString(payloadJson.getBytes(), Base64.NO_WRAP);
    }

    @NonNull
    @CallSuper
    protected JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(PRODUCT_TYPE_KEY, productTypeCode);
    }

    @Nullable
    /* default */ String toJsonString() {
        // Returns null rather than throwing when a subclass's toJson fails.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    /* default */ String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
