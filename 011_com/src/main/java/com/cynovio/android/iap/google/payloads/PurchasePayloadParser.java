package com.cynovio.android.iap.google.payloads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * The purchase payload parser.
 *
 */
public class PurchasePayloadParser {

    /**
     * Parses and returns the developer payload of the {@link com.android.billingclient.api.Purchase Purchase} object.
     * <br/>
     * If cannot parse the developer payload, or the developer payload is empty string, it returns {@code null} value.
     *
     * @return The parsed developer payload or {@code null} value
     * if cannot parse the developer payload
     */
    public static @Nullable PurchasePayload parse(@NonNull Purchase purchase) {
        // A null or empty developer payload returns null without trying to decode either shape.
        String developerPayload = purchase.getDeveloperPayload();
        if (TextUtils.isEmpty(developerPayload)) {
            return null;
        }

        // The reserved shape is tried first. The unreserved shape is tried only when that fails,
        // for example when appKey or paymentSeq is missing. A payload holding both sets of keys
        // therefore parses as reserved.
        PurchasePayload payload = parseReserved(developerPayload);
        if (payload == null) {
            payload = parseUnreserved(developerPayload);
        }

        return payload;
    }

    /**
     * Both helpers return null on bad Base64 or bad JSON instead of throwing, so parse() itself
     * never throws for malformed input.
     */
    private static @Nullable PurchasePayload parseReserved(@NonNull String developerPayload) {
        try {
            return new ReservedPurchasePayload(developerPayload);
        } catch (JSONException e) {
            // JSONException: Developer payload is unreserved version or invalid developer payload format.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException: The payload has an invalid Base64 encoding.
            e.printStackTrace();
        }
        return null;
    }

    private static @Nullable PurchasePayload parseUnreserved(@NonNull String developerPayload) {
        try {
            return new UnreservedPurchasePayload(developerPayload);
        } catch (JSONException e) {
            // JSONException: Developer payload is invalid.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException: The payload has an invalid Base64 encoding.
            e.printStackTrace();
        }
        return null;
    }
}
