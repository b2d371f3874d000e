/*
 * Describes a purchase made without a reservation: besides the shared product type and user ID, it
 * carries a price in micro-units and a currency code. It can be built from its fields or from a
 * Base64 string that decodes to JSON. The string constructor decodes and parses the string, then
 * hands the object to the JSON constructor. That constructor reads the shared keys through the
 * superclass and then its own two. toJson appends the two price keys after the shared ones.
 */
package com.cynovio.android.iap.google.payloads;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreservedPurchasePayload extends PurchasePayload {

    // JSON names
    private static final String KEY_PRICE_AMOUNT_MICROS = "priceAmountMicros";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";

    /**
     * Micro-units, so 1990000 stands for an amount of 1.99 in priceCurrencyCode.
     */
    private final long priceAmountMicros;
    private final @NonNull String priceCurrencyCode;

    protected UnreservedPurchasePayload(
            @NonNull String productType,
            long priceAmountMicros,
            @NonNull String priceCurrencyCode,
            @NonNull String userId) {
        super(productType, userId);

        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    private UnreservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);

        // Throws JSONException when the key is missing or not numeric, which makes
        // PurchasePayloadParser treat the payload as unusable.
        this.priceAmountMicros = json.getLong(KEY_PRICE_AMOUNT_MICROS);
        this.priceCurrencyCode = json.getString(KEY_PRICE_CURRENCY_CODE);
    }

    UnreservedPurchasePayload(@NonNull String payload)
            throws JSONException {
        // Base64.decode throws IllegalArgumentException on malformed input; it is not declared
        // here, but PurchasePayloadParser catches it together with JSONException.
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public @NonNull String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    protected @NonNull JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(KEY_PRICE_AMOUNT_MICROS, priceAmountMicros)
                .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode);
    }

    @Override
    public @NonNull String toString() {
        return "UnreservedPurchasePayload: " + toPrettyJsonString();
    }
}
