/*
 * Holds the two fields of a purchase's developer payload: the app key hash under "ak" and the
 * payment sequence under "ps". It is built from a JSON object, or from Base64 text that decodes to
 * one. Both string paths end in the JSON constructor, so a missing field throws JSONException.
 * matchesAppKey compares the stored hash with the MD5 of a given key.
 */
package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

class DeveloperPayload {

    private static final String APP_KEY_KEY = "ak";
    private static final String PAYMENT_SEQ_KEY = "ps";

    @NonNull
    private final String appKeyHash;

    @NonNull
    private final String paymentSeq;

    DeveloperPayload(@NonNull JSONObject jsonObject) throws JSONException {
        this.appKeyHash = jsonObject.getString(APP_KEY_KEY);
        this.paymentSeq = jsonObject.getString(PAYMENT_SEQ_KEY);
    }

    DeveloperPayload(@NonNull String base64String) throws JSONException {
        this(decodeJson(base64String));
    }

    @NonNull
    private static JSONObject decodeJson(@NonNull String base64String) throws JSONException {
        // Base64 errors arrive as IllegalArgumentException and are rethrown as JSONException, so
        // callers of either constructor catch only one exception type.
        try {
            return new JSONObject(new String(Base64.decode(base64String, Base64.NO_WRAP)));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid Base64 payload: " + e.getMessage());
        }
    }

    @NonNull
    private static String md5Hash(@NonNull String data) throws NoSuchAlgorithmException {
        return HashAlgorithm.md5().hash(data).toString();
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    boolean matchesAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        return appKeyHash.equals(md5Hash(appKey));
    }

    @NonNull
    @Override
    public String toString() {
        return "DeveloperPayload{"
                + "mAppKey='" + appKeyHash + '\''
                + ", mPaymentSeq='" + paymentSeq + '\''
                + '}';
    }
}
