/*
 * Reads the developer payload of a billing Purchase and parses it into a PurchasePayload,
 * returning null rather than throwing when the payload is empty or cannot be parsed. One overload
 * reads price and currency from the payload's own JSON, and the other takes them from the caller.
 */
package com.cynovio.android.iap.google.legacy;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.google.payloads.PurchasePayload;

import org.json.JSONException;

public class PayloadParser {
    /**
     * Null and "" payloads both return null at once via TextUtils.isEmpty.
     */
    @Nullable
    public static PurchasePayload parsePayload(@NonNull Purchase purchase) {
        final String payload = purchase.getDeveloperPayload();
        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        // Malformed Base64 (IllegalArgumentException) and missing JSON fields (JSONException) are
        // both printed and fall through to the null return.
        try {
            return new Base64Payload(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same flow as the one-argument form, but price and currency come from the caller, so the
     * payload JSON needs only userSession.userId.
     */
    @Nullable
    public static PurchasePayload parsePayload(
            @NonNull Purchase purchase,
            long price,
            @NonNull String currencyCode
    ) {
        final String payload = purchase.getDeveloperPayload();
        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        try {
            return new ConsumablePayload(payload, price, currencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }
}
