/*
 * Holds the details of one MyCard purchase as an immutable value that can only be created through
 * MyCardPurchaseBuilder, whose build step checks the required fields before the private
 * constructor runs. toJson writes the fields under the keys below; toJsonString,
 * toPrettyJsonString and toString wrap it and turn a JSONException into null. The extras map can
 * be read with getExtra but is never written to JSON.
 */
package com.cynovio.android.iap.mycard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyCard purchase info.
 */
public class MyCardPurchase {

    /**
     * Keys used by toJson; extras has no key here, so it never appears in the JSON output.
     */
    private static final String STORE_CODE_KEY = "storeCode";
    private static final String PAYMENT_ID_KEY = "paymentId";
    private static final String PAYMENT_SEQUENCE_KEY = "paymentSequence";
    private static final String PRODUCT_ID_KEY = "productId";
    private static final String PRODUCT_SEQ_KEY = "productSeq";
    private static final String PRODUCT_TYPE_KEY = "productType";
    private static final String USER_ID_KEY = "userId";
    private static final String PRICE_KEY = "price";
    private static final String PRICE_CURRENCY_CODE_KEY = "priceCurrencyCode";
    private static final String ACCESS_TOKEN_KEY = "accessToken";
    private static final String DEVELOPER_PAYLOAD_KEY = "developerPayload";

    @NonNull
    private final String storeCode;

    /**
     * Optional, like developerPayload and extras; build does not check these three.
     */
    @Nullable
    private final String paymentId;

    @NonNull
    private final String paymentSequence;

    @NonNull
    private final String productId;

    @NonNull
    private final String productSeq;

    @NonNull
    private final String productType;

    @NonNull
    private final String userId;

    /**
     * Boxed from the float constructor argument; getPrice unboxes it again.
     */
    @NonNull
    private final Float price;

    @NonNull
    private final String priceCurrencyCode;

    @NonNull
    private final String accessToken;

    @Nullable
    private final String developerPayload;

    /**
     * Stored as the reference passed in, not copied, so later changes the caller makes to that map
     * are visible through getExtra.
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * Private so that every instance goes through the builder's checks.
     */
    private MyCardPurchase(@NonNull String storeCode,
                           @Nullable String paymentId,
                           @NonNull String paymentSequence,
                           @NonNull String productId,
                           @NonNull String productSeq,
                           @NonNull String productType,
                           @NonNull String userId,
                           float price,
                           @NonNull String priceCurrencyCode,
                           @NonNull String accessToken,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        this.storeCode = storeCode;
        this.paymentId = paymentId;
        this.paymentSequence = paymentSequence;
        this.productId = productId;
        this.productSeq = productSeq;
        this.productType = productType;
        this.userId = userId;
        // Autoboxes the primitive price into the Float field.
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.accessToken = accessToken;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Gets a new purchase builder.
     *
     * @return The builder.
     */
    @NonNull
    public static MyCardPurchase.MyCardPurchaseBuilder builder() {
        return new MyCardPurchase.MyCardPurchaseBuilder();
    }

    /**
     * Gets the payment ID.
     *
     * @return The payment ID.
     */
    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Gets the payment sequence.
     *
     * @return The payment sequence.
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Gets the product ID.
     *
     * @return The product ID.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Gets the product type.
     *
     * @return The product type.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Gets the user ID.
     *
     * @return The user ID.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Gets the price.
     *
     * @return The price.
     */
    public float getPrice() {
        return price;
    }

    /**
     * Gets the price currency code.
     *
     * @return The price currency code.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Gets the access token.
     *
     * @return The access token.
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the developer payload.
     *
     * @return The developer payload.
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Gets the extra value corresponding to extra key.
     *
     * @param name The name of extra data.
     * @return The extra value.
     */
    @Nullable
    public String getExtra(@NonNull String name) {
        // Returns null both when no extras map was given and when the key is absent; a key mapped
        // to null also yields null.
        if (this.extras != null && this.extras.containsKey(name)) {
            return this.extras.get(name);
        }
        return null;
    }

    /**
     * Gets the product sequence.
     *
     * @return The product sequence.
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * Gets the store code.
     *
     * @return The store code.
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * putOpt skips null values, so a missing paymentId or developerPayload is left out rather than
     * written as JSON null. Android's org.json rejects a non-finite number, so a price of NaN or
     * infinity makes this throw JSONException.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(STORE_CODE_KEY, storeCode)
                .putOpt(PAYMENT_ID_KEY, paymentId)
                .putOpt(PAYMENT_SEQUENCE_KEY, paymentSequence)
                .putOpt(PRODUCT_ID_KEY, productId)
                .putOpt(PRODUCT_SEQ_KEY, productSeq)
                .putOpt(PRODUCT_TYPE_KEY, productType)
                .putOpt(USER_ID_KEY, userId)
                .putOpt(PRICE_KEY, price)
                .putOpt(PRICE_CURRENCY_CODE_KEY, priceCurrencyCode)
                .putOpt(ACCESS_TOKEN_KEY, accessToken)
                .putOpt(DEVELOPER_PAYLOAD_KEY, developerPayload)
                ;
    }

    /**
     * Gets the json string of this object.
     *
     * @return The json string.
     */
    @Nullable
    public String toJsonString() {
        // The JSONException is printed and turned into null, so callers must handle a null string.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the indented json string of this object.
     *
     * @return The json string.
     */
    @Nullable
    public String toPrettyJsonString() {
        try {
            // Same as toJsonString but indented by two spaces per level.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a string representation of this {@link MyCardPurchase}
     * containing a formatted JSON with all initialized data and values.
     *
     * @return A {@link String} representing this {@link MyCardPurchase} object.
     */
    @NonNull
    @Override
    public String toString() {
        // String concatenation turns a null from toPrettyJsonString into the text "IapPurchase:
        // null" instead of throwing.
        return "IapPurchase: " + toPrettyJsonString();
    }

    /**
     * Every field starts null and setters may be called in any order or repeated, the last value
     * winning; only build enforces which fields are required.
     */
    public static class MyCardPurchaseBuilder {
        @Nullable
        private String storeCode;

        @Nullable
        private String paymentId;

        @Nullable
        private String paymentSequence;

        @Nullable
        private String productId;

        @Nullable
        private String productSeq;

        @Nullable
        private String productType;

        @Nullable
        private String userId;

        /**
         * Boxed so an unset price stays null and build can tell it apart from a price of 0.
         */
        @Nullable
        private Float price;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String accessToken;

        @Nullable
        private String developerPayload;

        @Nullable
        private Map<String, String> extras;

        /**
         * Private; instances come from MyCardPurchase.builder().
         */
        private MyCardPurchaseBuilder() {
        }

        public MyCardPurchaseBuilder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public MyCardPurchaseBuilder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public MyCardPurchaseBuilder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public MyCardPurchaseBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public MyCardPurchaseBuilder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        public MyCardPurchaseBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public MyCardPurchaseBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Autoboxes, so after any call, even with 0, the price counts as set.
         */
        public MyCardPurchaseBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        public MyCardPurchaseBuilder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public MyCardPurchaseBuilder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public MyCardPurchaseBuilder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public MyCardPurchaseBuilder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Passes each required field, from store code to access token, to Validate with its
         * message before constructing; paymentId, developerPayload and extras are not checked and
         * may stay null.
         */
        public MyCardPurchase build() {
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productSeq, "Product sequence cannot be null.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNull(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null.");
            // Unboxing price here throws NullPointerException if it were still null, which the
            // notNull check on price runs before.
            return new MyCardPurchase(
                    storeCode,
                    paymentId,
                    paymentSequence,
                    productId,
                    productSeq,
                    productType,
                    userId,
                    price,
                    priceCurrencyCode,
                    accessToken,
                    developerPayload,
                    extras
            );
        }
    }
}
