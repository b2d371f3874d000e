package com.cynovio.android.iap.mobill;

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
 * Represents a purchase of an item with mobile billing platform data.
 *
 * @see MyCardMobillClient#verifyPurchase(MyCardMobillVerificationParams)
 */
public final class MyCardMobillPurchase {
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_MARKET_ID = "marketId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_IS_TEST_PURCHASE = "isTestPurchase";
    private static final String KEY_IS_COMPLETED_PAYMENT = "isCompletedPayment";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    /**
     * getExtras leaves these keys out. A key that gets its own accessor must be added here, or it
     * will also show up in the extras. "channel" has no getter but is still kept out of the
     * extras.
     */
    @NonNull
    private static final List<String> KNOWN_KEYS = Arrays.asList(KEY_CHANNEL,
            KEY_MARKET_ID, KEY_USER_ID, KEY_PAYMENT_SEQ, KEY_PRODUCT_ID, KEY_PRODUCT_SEQ,
            KEY_PRODUCT_TYPE, KEY_PAYMENT_ID, KEY_ACCESS_TOKEN, KEY_PRICE, KEY_CURRENCY, KEY_IS_TEST_PURCHASE,
            KEY_IS_COMPLETED_PAYMENT, KEY_DEVELOPER_PAYLOAD);

    @NonNull
    private final String json;

    @NonNull
    private final JSONObject jsonObject;

    /**
     * Keeps the passed object itself, so accessors read its current state. toString prints the
     * string captured here at construction.
     */
    MyCardMobillPurchase(@NonNull JSONObject jsonPurchaseInfo) {
        this.json = jsonPurchaseInfo.toString();
        this.jsonObject = jsonPurchaseInfo;
    }

    MyCardMobillPurchase(@NonNull String jsonPurchaseInfo) throws JSONException {
        this(new JSONObject(jsonPurchaseInfo));
    }

    @Nullable
    private String getStringOrNull(@NonNull String key) {
        try {
            // Returns null both for a missing key and for an explicit JSON null. Non-string values
            // are coerced to text by getString.
            return !jsonObject.isNull(key) ? jsonObject.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private float getFloatOrDefault(@NonNull String key, float defaultValue) {
        // A missing key, a JSON null or a non-numeric value gives the default. The double is
        // narrowed to float, so large or very precise prices lose digits.
        return jsonObject.isNull(key) ? defaultValue : (float) jsonObject.optDouble(key, defaultValue);
    }

    private boolean getBooleanOrDefault(@NonNull String key, boolean defaultValue) {
        // A missing key, a JSON null or a value that is not a boolean gives the default.
        return jsonObject.isNull(key) ? defaultValue : jsonObject.optBoolean(key, defaultValue);
    }

    /**
     * Gets the market ID.
     *
     * @return the market ID.
     */
    @Nullable
    public String getStoreCode() {
        // The store code is read from the "marketId" key.
        return getStringOrNull(KEY_MARKET_ID);
    }

    /**
     * Gets the user ID.
     *
     * @return the user ID.
     */
    @Nullable
    public String getUserId() {
        return getStringOrNull(KEY_USER_ID);
    }

    /**
     * Gets the payment sequence.
     *
     * @return the payment sequence.
     */
    @Nullable
    public String getPaymentSequence() {
        return getStringOrNull(KEY_PAYMENT_SEQ);
    }

    /**
     * Gets the purchased product ID.
     *
     * @return the product ID.
     */
    @Nullable
    public String getProductId() {
        return getStringOrNull(KEY_PRODUCT_ID);
    }

    /**
     * Gets the purchased product sequence.
     *
     * @return the product sequence.
     */
    @Nullable
    public String getProductSequence() {
        return getStringOrNull(KEY_PRODUCT_SEQ);
    }

    /**
     * Gets the type of purchased product.
     *
     * @return the product type.
     */
    @Nullable
    public String getProductType() {
        return getStringOrNull(KEY_PRODUCT_TYPE);
    }

    /**
     * Gets the MyCard payment ID.
     *
     * @return the payment ID.
     */
    @Nullable
    public String getPaymentId() {
        return getStringOrNull(KEY_PAYMENT_ID);
    }

    /**
     * Gets the auth token.
     *
     * @return the auth token.
     */
    @Nullable
    public String getAccessToken() {
        return getStringOrNull(KEY_ACCESS_TOKEN);
    }

    /**
     * Gets the purchase price.
     *
     * @return the price.
     */
    public float getPrice() {
        return getFloatOrDefault(KEY_PRICE, 0.0f);
    }

    /**
     * Gets the currency code for price.
     *
     * @return the currency code.
     */
    @Nullable
    public String getPriceCurrencyCode() {
        return getStringOrNull(KEY_CURRENCY);
    }

    /**
     * Gets a boolean value indicating whether the purchase is test purchase or not.
     *
     * @return whether the purchase is a test purchase or not.
     */
    public boolean isTestPurchase() {
        return getBooleanOrDefault(KEY_IS_TEST_PURCHASE, false);
    }

    /**
     * Gets a boolean value indicating whether the payment is completed or not.
     *
     * @return whether the payment is completed or not.
     */
    public boolean isCompletedPayment() {
        return getBooleanOrDefault(KEY_IS_COMPLETED_PAYMENT, false);
    }

    /**
     * Gets payload of the purchase defined by developer.
     *
     * @return the developer payload.
     */
    @Nullable
    public String getDeveloperPayload() {
        return getStringOrNull(KEY_DEVELOPER_PAYLOAD);
    }

    /**
     * Gets the purchase extras.
     *
     * @return The extras.
     * @throws JSONException if an error occurs while parsing JSON.
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Returns null, not an empty map, when every key is a known one. Each unknown value is
        // read with getString, so numbers and nested objects arrive as text.
        Map<String, String> extras = null;
        final Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            if (!KNOWN_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }

                extras.put(key, jsonObject.getString(key));
            }
        }

        return extras;
    }

    /**
     * Converts the purchase to a JSON string.
     *
     * @param spaces the number of spaces to indent for each level of nesting.
     * @return the JSON string.
     */
    @NonNull
    public String toJsonString(int spaces) {
        try {
            // The checked JSONException is rethrown unchecked so callers need no try block.
            return jsonObject.toString(spaces);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "MyCardMobillPurchase: " + json;
    }
}
