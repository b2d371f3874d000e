/*
 * Holds a product type, a price and an MD5 hash of a user ID, written to JSON through
 * ProductTypeData and read back from a JSON object or from a Base64 string of JSON. The
 * constructor that takes a user ID keeps only its hash, and matchesUserId hashes a candidate the
 * same way and compares the two strings. The JSON constructor throws JSONException when price or
 * userId is absent.
 */
package com.cynovio.android.iap.galaxy;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

class NonReservedPurchasePayload extends ProductTypeData {
    private static final String PRICE_KEY = "price";
    private static final String USER_ID_KEY = "userId";

    @NonNull
    private final Double price;

    @NonNull
    private final String hashedUserId;

    NonReservedPurchasePayload(@NonNull String productType, @NonNull Double price, @NonNull String userId)
            throws NoSuchAlgorithmException {
        super(productType);
        this.price = price;
        // The hash's toString() text must match what matchesUserId produces, since the check is a
        // plain string equality.
        this.hashedUserId = HashAlgorithm.md5().hash(userId).toString();
    }

    NonReservedPurchasePayload(@NonNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.price = jsonObject.getDouble(PRICE_KEY);
        this.hashedUserId = jsonObject.getString(USER_ID_KEY);
    }

    NonReservedPurchasePayload(@NonNull String encodedPayload) throws JSONException {
        // Decodes with NO_WRAP, then turns the bytes into a String with the platform default
        // charset before parsing.
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))));
    }

    @NonNull
    public Double getPrice() {
        return price;
    }

    boolean matchesUserId(@NonNull String userId) throws NoSuchAlgorithmException {
        String hashedUserId = HashAlgorithm.md5().hash(userId).toString();

        return hashedUserId.equals(this.hashedUserId);
    }

    @Override
    @NonNull
    protected JSONObject toJsonObject() throws JSONException {
        // putOpt leaves out any key whose value is null.
        return super.toJsonObject()
                .putOpt(PRICE_KEY, price)
                .putOpt(USER_ID_KEY, hashedUserId);
    }

    @Override
    @NonNull
    public String toString() {
        return "NonReservedPurchasePayload: " + toJsonString();
    }
}
