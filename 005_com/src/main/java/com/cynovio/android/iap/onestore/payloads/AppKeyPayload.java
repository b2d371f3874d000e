/*
 * Holds a developer payload made of an MD5 hash of the app key and a payment sequence, and moves
 * it between object, JSON and Base64 forms. Instances come from the app key and sequence, from a
 * JSON object with keys "ak" and "ps", or from Base64 text that decodes to that JSON. encode
 * reverses the Base64 path. Verification rehashes a given app key and compares it with the stored
 * hash, ignoring the user ID.
 */
package com.cynovio.android.iap.onestore.payloads;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

final class AppKeyPayload implements DeveloperPayload {

    private static final String KEY_APP_KEY = "ak";
    private static final String KEY_PAYMENT_SEQ = "ps";

    @NonNull
    private final String appKeyHash;

    @NonNull
    private final String paymentSeq;

    AppKeyPayload(@NonNull String appKey, @NonNull String paymentSeq) throws NoSuchAlgorithmException {
        appKeyHash = hashAppKey(appKey);
        this.paymentSeq = paymentSeq;
    }

    /**
     * Both keys are required. A JSON object lacking "ak", such as one holding "uk" instead, throws
     * JSONException, and the factory's parse then falls back to UserKeyPayload.
     */
    AppKeyPayload(@NonNull JSONObject jsonObject) throws JSONException {
        appKeyHash = jsonObject.getString(KEY_APP_KEY);
        paymentSeq = jsonObject.getString(KEY_PAYMENT_SEQ);
    }

    AppKeyPayload(@NonNull String base64String) throws JSONException {
        this(new JSONObject(new String(Base64.decode(base64String, Base64.NO_WRAP))));
    }

    @NonNull
    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(KEY_APP_KEY, appKeyHash)
                .put(KEY_PAYMENT_SEQ, paymentSeq);
    }

    @NonNull
    private static String hashAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        HashAlgorithm algorithm = HashAlgorithm.md5();

        return algorithm.hash(appKey).toString();
    }

    boolean matchesAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        // Only the hash is kept, so matching rehashes the candidate key and compares the two hash
        // strings.
        return appKeyHash.equals(hashAppKey(appKey));
    }

    @Override
    public boolean verify(@NonNull String appKey, @NonNull String userId) throws NoSuchAlgorithmException {
        return matchesAppKey(appKey);
    }

    @NonNull
    @Override
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    public String encode() throws JSONException {
        JSONObject json = toJson();
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }

    @NonNull
    @Override
    public String toString() {
        return "DeveloperPayload{" +
                "mAppKey='" + appKeyHash + '\'' +
                ", mPaymentSeq='" + paymentSeq + '\'' +
                '}';
    }

}
