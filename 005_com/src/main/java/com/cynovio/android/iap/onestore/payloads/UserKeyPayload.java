/*
 * Holds a developer payload that ties a purchase to one user: an MD5 hash of the app key joined
 * with the user ID, a payment sequence, and the product type stored as a small integer index. It
 * is built either from raw values, which hashes the key and maps the type, or from JSON with keys
 * "uk", "ps" and "pt", optionally wrapped in Base64. Verification rehashes the given app key and
 * user ID and compares the result with the stored hash. getProductType maps the stored index back
 * to a type name.
 */
package com.cynovio.android.iap.onestore.payloads;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

final class UserKeyPayload implements DeveloperPayload {

    /**
     * These indices are written into the payload JSON, so changing them would make payloads
     * encoded earlier decode to a different product type.
     */
    private static final int CONSUMABLE_INDEX = 0;
    private static final int NON_CONSUMABLE_INDEX = 1;
    private static final int AUTO_RENEWABLE_INDEX = 2;
    private static final int NON_RENEWABLE_INDEX = 3;

    private static final String KEY_USER_KEY = "uk";
    private static final String KEY_PRODUCT_TYPE = "pt";

    private static final String KEY_PAYMENT_SEQ = "ps";

    /**
     * A user key, which is an md5 hash value of appKey + userId.
     */
    @NonNull
    private final String userKey;

    /**
     * The payment sequence.
     */
    @NonNull
    private final String paymentSeq;

    /**
     * An index of product type.
     */
    private final int productTypeIndex;

    UserKeyPayload(@NonNull String appKey, @NonNull String productType, @NonNull String paymentSeq, @NonNull String userId)
            throws NoSuchAlgorithmException {
        userKey = hashUserKey(appKey, userId);
        this.paymentSeq = paymentSeq;
        // This runs after hashing. An unrecognized type such as "SUBSCRIPTION" throws
        // IllegalArgumentException, and no payload is created.
        this.productTypeIndex = productTypeToIndex(productType);
    }

    UserKeyPayload(@NonNull JSONObject jsonObject) throws JSONException {
        userKey = jsonObject.getString(KEY_USER_KEY);
        paymentSeq = jsonObject.getString(KEY_PAYMENT_SEQ);
        // The index is read as-is. A value outside 0 to 3 is accepted here and only fails later,
        // in getProductType.
        productTypeIndex = jsonObject.getInt(KEY_PRODUCT_TYPE);
    }

    UserKeyPayload(@NonNull String base64String) throws JSONException {
        this(new JSONObject(new String(Base64.decode(base64String, Base64.NO_WRAP))));
    }

    @NonNull
    private String hashUserKey(@NonNull String appKey, @NonNull String userId) throws NoSuchAlgorithmException {
        HashAlgorithm algorithm = HashAlgorithm.md5();

        // The two strings are joined without a separator, so app key "ab" with user "c" hashes the
        // same as app key "a" with user "bc".
        return algorithm.hash(appKey + userId).toString();
    }

    private static int productTypeToIndex(@NonNull String type) {
        switch (type) {
            case "CONSUMABLE":
                return CONSUMABLE_INDEX;
            case "NON_CONSUMABLE":
                return NON_CONSUMABLE_INDEX;
            case "AUTO_RENEWABLE":
                return AUTO_RENEWABLE_INDEX;
            case "NON_RENEWABLE":
                return NON_RENEWABLE_INDEX;
            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    @NonNull
    private static String indexToProductType(int index) {
        switch (index) {
            case CONSUMABLE_INDEX:
                return "CONSUMABLE";
            case NON_CONSUMABLE_INDEX:
                return "NON_CONSUMABLE";
            case AUTO_RENEWABLE_INDEX:
                return "AUTO_RENEWABLE";
            case NON_RENEWABLE_INDEX:
                return "NON_RENEWABLE";
            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    /**
     * Returns the product type stored in this payload.
     *
     * @return The product type decoded from the stored index.
     */
    @NonNull
    public String getProductType() {
        // Throws IllegalArgumentException if the stored index came from JSON and is not one of the
        // four known values.
        return indexToProductType(productTypeIndex);
    }

    @Override
    public boolean verify(@NonNull String appKey, @NonNull String userId) throws NoSuchAlgorithmException {
        return userKey.equals(hashUserKey(appKey, userId));
    }

    @NonNull
    @Override
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    public String encode() throws JSONException {
        // Returns the JSON text directly, with the product type written as its integer index; for
        // example, a consumable is written with "pt" set to 0.
        return ((new JSONObject())
                .put(KEY_USER_KEY, userKey)
                .put(KEY_PAYMENT_SEQ, paymentSeq)
                .put(KEY_PRODUCT_TYPE, productTypeIndex)).toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "DeveloperPayload{" +
                "mUserKey='" + userKey + '\'' +
                ", mPaymentSeq='" + paymentSeq + '\'' +
                ", mProductTypeIndex=" + productTypeIndex +
                '}';
    }

}
