/*
 * Holds one SDK external-payment purchase as a JSON object and exposes its fields through getters
 * that tolerate missing or null entries. When a key is absent or JSON null, each string getter
 * returns null, the price getter returns 0 and each flag getter returns false. Keys outside the
 * known list are gathered by getExtras. Equality, hashing and toString all use the JSON text
 * captured when the object is built.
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
 * SDK 외부결제 구매 정보
 */
@SuppressWarnings("WeakerAccess")
public class ExtPayMobillPurchase {
    //marketId, paymentId, paymentSeq, accessToken, userKey, productId, productSeq, price, currency, productType, developerPayload
    private static final String KEY_MARKET_ID = "marketId";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_USER_KEY = "userKey";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_IS_CONSUMABLE = "isConsumable";
    private static final String KEY_IS_TEST_PURCHASE = "isTestPurchase";
    private static final String KEY_IS_COMPLETED_PAYMENT = "isCompletedPayment";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
    /**
     * Keys treated as regular fields. Any other key, including isConsumable, isTestPurchase and
     * isCompletedPayment, is reported by getExtras.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(
            KEY_MARKET_ID,
            KEY_PAYMENT_ID,
            KEY_PAYMENT_SEQ,
            KEY_ACCESS_TOKEN,
            KEY_USER_KEY,
            KEY_PRODUCT_ID,
            KEY_PRODUCT_SEQ,
            KEY_PRICE,
            KEY_CURRENCY,
            KEY_PRODUCT_TYPE,
            KEY_DEVELOPER_PAYLOAD
    );
    /**
     * Text form taken once at construction and used for equals, hashCode and toString; later
     * changes to the stored JSONObject do not alter it.
     */
    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    /**
     * Stores the given object itself, not a copy, so the getters read whatever it holds at call
     * time.
     */
    ExtPayMobillPurchase(@NonNull JSONObject jsonPurchaseInfo) {
        super();

        this.jsonString = jsonPurchaseInfo.toString();
        this.json = jsonPurchaseInfo;
    }

    /**
     * Parses the text first; invalid JSON raises JSONException before any field is set.
     */
    ExtPayMobillPurchase(@NonNull String jsonPurchaseInfo)
            throws JSONException {
        this(new JSONObject(jsonPurchaseInfo));
    }

    @Nullable
    public String getMarketId() {
        // The isNull check comes first because it is true for both a missing key and a JSON null;
        // optString alone would turn a JSON null into the text "null" instead of returning null.
        return this.json.isNull(KEY_MARKET_ID) ? null : this.json.optString(KEY_MARKET_ID, null);
    }

    @Nullable
    public String getPaymentId() {
        return this.json.isNull(KEY_PAYMENT_ID) ? null : this.json.optString(KEY_PAYMENT_ID, null);
    }

    @Nullable
    public String getPaymentSeq() {
        return this.json.isNull(KEY_PAYMENT_SEQ) ? null : this.json.optString(KEY_PAYMENT_SEQ, null);
    }

    @Nullable
    public String getAccessToken() {
        return this.json.isNull(KEY_ACCESS_TOKEN) ? null : this.json.optString(KEY_ACCESS_TOKEN, null);
    }

    @Nullable
    public String getUserId() {
        // Reads the userKey entry despite the getter's name.
        return this.json.isNull(KEY_USER_KEY) ? null : this.json.optString(KEY_USER_KEY, null);
    }

    @Nullable
    public String getProductId() {
        return this.json.isNull(KEY_PRODUCT_ID) ? null : this.json.optString(KEY_PRODUCT_ID, null);
    }

    @Nullable
    public String getProductSeq() {
        return this.json.isNull(KEY_PRODUCT_SEQ) ? null : this.json.optString(KEY_PRODUCT_SEQ, null);
    }

    public float getPrice() {
        // A number or a numeric string is converted, so 1200 or "1200" both give 1200.0f. A
        // missing, null or non-numeric value gives 0f, so a zero price cannot be told apart from
        // an absent one.
        return this.json.isNull(KEY_PRICE) ? 0f : (float) this.json.optDouble(KEY_PRICE, 0);
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return this.json.isNull(KEY_CURRENCY) ? null : this.json.optString(KEY_CURRENCY, null);
    }

    @Nullable
    public String getProductType() {
        return this.json.isNull(KEY_PRODUCT_TYPE) ? null : this.json.optString(KEY_PRODUCT_TYPE, null);
    }

    public boolean isConsumable() {
        // True only when the value is boolean true or the string "true" in any case; an absent or
        // null value, or anything else, yields false.
        return !this.json.isNull(KEY_IS_CONSUMABLE) && this.json.optBoolean(KEY_IS_CONSUMABLE, false);
    }

    public boolean isTestPurchase() {
        return !this.json.isNull(KEY_IS_TEST_PURCHASE) && this.json.optBoolean(KEY_IS_TEST_PURCHASE, false);
    }

    public boolean isCompletedPayment() {
        return !this.json.isNull(KEY_IS_COMPLETED_PAYMENT) && this.json.optBoolean(KEY_IS_COMPLETED_PAYMENT, false);
    }


    @Nullable
    public String getDeveloperPayload() {
        return this.json.isNull(KEY_DEVELOPER_PAYLOAD) ? null : this.json.optString(KEY_DEVELOPER_PAYLOAD, null);
    }

    /**
     * 그 외 내부 json 정보
     *
     * @return 그 외 내부 json 정보
     * @throws JSONException JSON 파싱 중 문제 발생
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Stays null until the first unknown key is found, so a purchase with only known keys
        // yields null rather than an empty map.
        Map<String, String> extras = null;
        for (Iterator<String> it = this.json.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!KNOWN_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }

                // getString returns each value in string form, so a number such as 5 is stored as
                // "5".
                String value = this.json.getString(key);
                extras.put(key, value);
            }
        }
        return extras;
    }

    /**
     * 구매 정보를 JSON 형식 문자열로 변환한다.
     *
     * @param indentSpaces 들여쓰기 공백 수
     * @return JSON 형식 문자열
     */
    @Nullable
    public String toJsonString(int indentSpaces) {
        try {
            // toString with an indent can throw JSONException; in that case the stack trace is
            // printed and null is returned.
            return this.json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes the same captured text that equals compares, which keeps the two consistent.
        return this.jsonString.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ExtPayMobillPurchase other = (ExtPayMobillPurchase) obj;
        // Equal only when the texts match exactly, so the same fields in a different key order
        // compare unequal.
        return TextUtils.equals(this.jsonString, other.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "ExtPayMobillPurchase: " + this.jsonString;
    }
}
