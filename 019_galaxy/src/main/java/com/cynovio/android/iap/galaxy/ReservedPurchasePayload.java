/*
 * Holds the payload attached to a reserved purchase: the product type via ProductTypeData, MD5
 * digests of the user ID and app key, and the payment sequence. It can be built from raw values,
 * which are hashed at once, or parsed back from a JSON object or from Base64-encoded JSON. The
 * matches methods hash a candidate value and compare it with the stored digest, so the raw user ID
 * and app key are never kept.
 */
package com.cynovio.android.iap.galaxy;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

class ReservedPurchasePayload extends ProductTypeData {

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";

    @NonNull
    private final String hashedUserId;
    @NonNull
    private final String hashedAppKey;
    @NonNull
    private final String paymentSeq;

    ReservedPurchasePayload(@NonNull String appKey,
                            @NonNull String productType,
                            @NonNull String paymentSeq,
                            @NonNull String userId)
            throws NoSuchAlgorithmException {
        super(productType);
        // Only the digests are stored. The same user ID always yields the same string, which is
        // what matchesUserId compares against.
        hashedUserId = HashAlgorithm.md5().hash(userId).toString();
        hashedAppKey = HashAlgorithm.md5().hash(appKey).toString();
        this.paymentSeq = paymentSeq;
    }

    ReservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);
        // getString throws JSONException if any of the three keys is missing, so a partial payload
        // is rejected.
        hashedUserId = json.getString(KEY_USER_ID);
        hashedAppKey = json.getString(KEY_APP_KEY);
        paymentSeq = json.getString(KEY_PAYMENT_SEQ);
    }

    ReservedPurchasePayload(@NonNull String jsonString)
            throws JSONException {
        // Decodes Base64 (NO_WRAP) into bytes, then converts them to a String with the platform
        // default charset before parsing the JSON.
        this(new JSONObject(new String(Base64.decode(jsonString, Base64.NO_WRAP))));
    }

    boolean matchesAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        // Hashes the candidate the same way as the constructor did, so equal inputs produce equal
        // digest strings.
        String hash = HashAlgorithm.md5().hash(appKey).toString();
        return hash.equals(hashedAppKey);
    }

    boolean matchesUserId(@NonNull String userId) throws NoSuchAlgorithmException {
        String hash = HashAlgorithm.md5().hash(userId).toString();
        return hash.equals(hashedUserId);
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    protected JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values. All three fields are non-null, so all three keys are written
        // next to the product type.
        return super.toJsonObject()
                .putOpt(KEY_USER_ID, hashedUserId)
                .putOpt(KEY_APP_KEY, hashedAppKey)
                .putOpt(KEY_PAYMENT_SEQ, paymentSeq);
    }

    @NonNull
    @Override
    public String toString() {
        // The output contains only the digests and the payment sequence, never the raw user ID or
        // app key.
        return "ReservedPurchasePayload: " + toJsonString();
    }
}
