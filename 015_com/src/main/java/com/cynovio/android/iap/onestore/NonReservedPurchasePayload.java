/*
 * Extends the base product-type payload with a price stored as hex and an MD5 hash of the user ID.
 * A payload can be built from raw values, serialized to JSON, or read back from Base64 JSON and
 * then checked against a user.
 */
package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.security.HashAlgorithm;
import com.cynovio.android.util.TextUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Non-Reserved purchase payload helper
 */
/* default */ class NonReservedPurchasePayload extends PurchasePayload {
    private static final String PRICE_KEY = "p";
    private static final String USER_KEY = "usr";

    @Nullable
    private final String price;
    @NonNull
    private final String userIdHash;

    /* default */ NonReservedPurchasePayload(@NonNull String productType, @NonNull String price, @NonNull String userId) throws NoSuchAlgorithmException {
        super(productType);

        // A price that is not a decimal integer becomes null here, which getPrice passes through
        // and toJson leaves out; for example "1200" is stored as "4b0".
        this.price = PurchasePayload.integerToHex(price);
        // Only the hash is kept, so the user ID itself can't be read back from the payload.
        this.userIdHash = HashAlgorithm.md5().hash(userId).toString();
    }

    /* default */ NonReservedPurchasePayload(@NonNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        this.price = jsonObject.getString(PRICE_KEY);
        this.userIdHash = jsonObject.getString(USER_KEY);
    }

    /* default */ NonReservedPurchasePayload(@NonNull String base64) throws JSONException {
        this(new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP))));
    }

    @Nullable
    /* default */ String getPrice() {
        if (price == null) {
            return null;
        }

        return PurchasePayload.hexToInteger(price);
    }

    /* default */ boolean matchesUser(@NonNull String userId) throws NoSuchAlgorithmException {
        // With no stored hash, no user ID can match.
        if (TextUtil.isEmpty(this.userIdHash)) {
            return false;
        }

        return this.userIdHash.equals(HashAlgorithm.md5().hash(userId).toString());
    }

    @Override
    @NonNull
    protected JSONObject toJson() throws JSONException {
        // putOpt skips null values, so a price that failed to convert leaves no "p" key at all.
        return super.toJson()
                .putOpt(PRICE_KEY, price)
                .putOpt(USER_KEY, userIdHash);
    }

    @Override
    @NonNull
    public String toString() {
        return "NonReservedPurchasePayload: " + toPrettyJsonString();
    }
}
