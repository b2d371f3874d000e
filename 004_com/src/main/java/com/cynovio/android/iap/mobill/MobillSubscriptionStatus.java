/*
 * Gives read-only access to one subscription status JSON object, built either from a parsed object
 * or from raw JSON text. Each getter reads a single key and turns an absent key or JSON null into
 * null, or into 0 for price and times. Keys outside KNOWN_KEYS are exposed as strings through
 * getExtras. Equality, hashing and toString rely on the JSON text captured when the object is
 * created.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobillSubscriptionStatus
 */
public class MobillSubscriptionStatus {
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String CHANNEL = "channel";
    private static final String DEVELOPER_PAYLOAD = "developerPayload";
    private static final String CURRENCY = "currency";
    private static final String EXPIRY_TIME_MILLIS = "expiryTimeMillis";
    private static final String MARKET_ID = "marketId";
    private static final String ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String PAYMENT_ID = "paymentId";
    private static final String PAYMENT_SEQ = "paymentSeq";
    private static final String PRICE = "price";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_SEQ = "productSeq";
    private static final String PRODUCT_TYPE = "productType";
    private static final String PURCHASE_TIME_MILLIS = "purchaseTimeMillis";
    private static final String REFERENCE_STATUS = "referenceStatus";
    private static final String SPECIAL_PURCHASE_TYPE = "specialPurchaseType";
    private static final String USER_ID = "userId";

    /**
     * getExtras never reports these keys. A key read by a new getter should be added here so it is
     * not also returned as an extra. Lookup through List.contains scans these 17 entries in order.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(
            CHANNEL,
            MARKET_ID,
            USER_ID,
            PAYMENT_SEQ,
            PRODUCT_ID,
            PRODUCT_SEQ,
            PRODUCT_TYPE,
            PAYMENT_ID,
            ORIGINAL_PAYMENT_ID,
            ACCESS_TOKEN,
            PRICE,
            CURRENCY,
            SPECIAL_PURCHASE_TYPE,
            PURCHASE_TIME_MILLIS,
            EXPIRY_TIME_MILLIS,
            DEVELOPER_PAYLOAD,
            REFERENCE_STATUS
    );

    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    MobillSubscriptionStatus(@NonNull JSONObject json) {
        // The text is captured once here and used by equals, hashCode and toString. The JSONObject
        // is kept by reference.
        this.jsonString = json.toString();
        this.json = json;
    }

    MobillSubscriptionStatus(@NonNull String jsonString) throws JSONException {
        // Parsing happens before delegation, so invalid text throws JSONException and no object is
        // created.
        this(new JSONObject(jsonString));
    }

    /**
     * Store code.
     */
    @Nullable
    public String getStoreCode() {
        // Like every getter here, isNull catches both a missing key and a JSON null before
        // optString runs.
        return json.isNull(MARKET_ID) ? null : json.optString(MARKET_ID, null);
    }

    /**
     * Id of the user who purchased the product.
     */
    @Nullable
    public String getUserId() {
        return json.isNull(USER_ID) ? null : json.optString(USER_ID, null);
    }

    /**
     * The payment serial number of the product.
     */
    @Nullable
    public String getPaymentSequence() {
        return json.isNull(PAYMENT_SEQ) ? null : json.optString(PAYMENT_SEQ, null);
    }

    /**
     * Product identifier.
     */
    @Nullable
    public String getProductId() {
        return json.isNull(PRODUCT_ID) ? null : json.optString(PRODUCT_ID, null);
    }

    /**
     * The product serial number.
     */
    @Nullable
    public String getProductSeq() {
        return json.isNull(PRODUCT_SEQ) ? null : json.optString(PRODUCT_SEQ, null);
    }

    /**
     * The type of subscription.
     */
    @Nullable
    public String getProductType() {
        return json.isNull(PRODUCT_TYPE) ? null : json.optString(PRODUCT_TYPE, null);
    }

    /**
     * Id of current payment.
     */
    @Nullable
    public String getPaymentId() {
        return json.isNull(PAYMENT_ID) ? null : json.optString(PAYMENT_ID, null);
    }

    /**
     * Id of initial payment.
     */
    @Nullable
    public String getOriginalPaymentId() {
        return json.isNull(ORIGINAL_PAYMENT_ID) ? null : json.optString(ORIGINAL_PAYMENT_ID, null);
    }

    /**
     * Access token.
     */
    @Nullable
    public String getAccessToken() {
        return json.isNull(ACCESS_TOKEN) ? null : json.optString(ACCESS_TOKEN, null);
    }

    /**
     * The price when the product was purchased.
     */
    public float getPrice() {
        // The double is narrowed to float, so very large or very precise prices lose precision. A
        // missing price gives 0.0f.
        return json.isNull(PRICE) ? 0.0f : (float) json.optDouble(PRICE, 0.0);
    }

    /**
     * Currency code for the price.
     */
    @Nullable
    public String getPriceCurrencyCode() {
        return json.isNull(CURRENCY) ? null : json.optString(CURRENCY, null);
    }

    /**
     * Special purchase type.
     */
    @Nullable
    public String getPurchaseType() {
        return json.isNull(SPECIAL_PURCHASE_TYPE) ? null : json.optString(SPECIAL_PURCHASE_TYPE, null);
    }

    /**
     * Indicates the time the product was purchased.
     */
    public long getPurchaseTime() {
        // An absent or null purchase time gives 0.
        return json.isNull(PURCHASE_TIME_MILLIS) ? 0 : json.optLong(PURCHASE_TIME_MILLIS, 0);
    }

    /**
     * Indicates the time the subscription will expire
     */
    public long getExpiryTime() {
        // Uses the same 0 fallback as the purchase time, so 0 also stands for an absent expiry
        // value.
        return json.isNull(EXPIRY_TIME_MILLIS) ? 0 : json.optLong(EXPIRY_TIME_MILLIS, 0);
    }

    /**
     * The developer payload that was specified when the product was purchased.
     */
    @Nullable
    public String getDeveloperPayload() {
        return json.isNull(DEVELOPER_PAYLOAD) ? null : json.optString(DEVELOPER_PAYLOAD, null);
    }

    /**
     * Subscription status.
     */
    @Nullable
    public String getSubscriptionStatus() {
        return json.isNull(REFERENCE_STATUS) ? null : json.optString(REFERENCE_STATUS, null);
    }

    /**
     * Extra keys and values.
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        Map<String, String> extras = null;
        // Walks every key of json in iterator order and collects only the unknown ones.
        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (!KNOWN_KEYS.contains(key)) {
                // The map is created only when the first unknown key appears. An object with only
                // known keys therefore returns null, not an empty map.
                if (extras == null) {
                    extras = new HashMap<>();
                }
                // getString declares JSONException, which propagates out of getExtras.
                extras.put(key, json.getString(key));
            }
        }
        return extras;
    }

    /**
     * Returns object as JSON string.

     * @param indentSpaces Indentation spaces.
     * @return JSON string.
     */
    @Nullable
    public String toJsonString(int indentSpaces) {
        try {
            // On JSONException the stack trace is printed and null is returned.
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public int hashCode() {
        // Derived from the captured text so it stays consistent with equals.
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MobillSubscriptionStatus that = (MobillSubscriptionStatus) o;

        // Compares serialized text, so two statuses are equal only when their JSON strings match
        // character for character.
        return TextUtils.equals(jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillSubscriptionStatus: " + jsonString;
    }
}
