package com.cynovio.android.iap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the subscription status.
 */
public class IapSubscriptionStatus {

    /**
     * Subscription status code
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
        /**
         * Auto renewable subscription is active.
         */
        int ACTIVE = 0;
        /**
         * Auto renewable subscription was canceled by a user or by the store.
         * But the subscription has not expired yet.
         */
        int CANCELED = 3;
        /**
         * Auto renewable subscription is on hold because payment has failed for some reason, for example - the recurring payment is declined.
         */
        int ON_HOLD = 5;
        /**
         * Auto renewable subscription is in a grace period.
         */
        int IN_GRACE_PERIOD = 6;
        /**
         * Auto renewable subscription is in a paused state.
         */
        int PAUSED = 10;
        /**
         * Subscription was revoked and refunded.
         */
        int REVOKED = 12;
        /**
         * Auto renewable subscription has expired.
         */
        int EXPIRED = 13;
        /**
         * Subscription status is unknown.
         */
        int UNKNOWN = 9999;
    }

    /**
     * Keys of the JSON written by toJsonObject. The management page URL and the extras have no key
     * here and are never written to JSON.
     */
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String KEY_PAYMENT_SEQUENCE = "paymentSequence";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PURCHASE_TYPE = "purchaseType";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    private static final String KEY_EXPIRY_TIME = "expiryTime";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_STATUS_DESCRIPTION = "statusDescription";
    private static final String KEY_STORE_CODE = "storeCode";


    @NonNull
    private final String storeCode;
    @Nullable
    private final String paymentId;
    @Nullable
    private final String originalPaymentId;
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
    @NonNull
    private final Float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String accessToken;
    @Nullable
    private final String purchaseType;
    @Nullable
    private final Long purchaseTime;
    @Nullable
    private final Long expiryTime;
    @Nullable
    private final String developerPayload;
    /**
     * Not validated, so any int is kept as given. If the builder never set it, this is 0, which is
     * ACTIVE and not UNKNOWN.
     */
    @StatusCode
    private final int statusCode;
    @NonNull
    private final String statusDescription;

    @Nullable
    private final String subscriptionManagementPageUrl;

    /**
     * Holds the caller's own map, not a copy, so later changes to that map show through getExtra.
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * All checks run before any field is assigned, so a failed check never leaves a partly filled
     * instance.
     */
    private IapSubscriptionStatus(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.storeCode, "Store code cannot be null.");
        Validate.notNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productSeq, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        Validate.notNull(builder.price, "Price cannot be null.");
        Validate.notNullOrEmpty(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.accessToken, "Access token cannot be null.");
        Validate.notNullOrEmpty(builder.statusDescription, "Subscription status description cannot be null.");

        this.storeCode = builder.storeCode;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        this.statusCode = builder.statusCode;
        this.statusDescription = builder.statusDescription;
        this.subscriptionManagementPageUrl = builder.subscriptionManagementPageUrl;
        this.extras = builder.extras;
    }

    /**
     * Creates a builder for {@link IapSubscriptionStatus}.
     *
     * @return The builder.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the payment identifier.
     *
     * @return The payment identifier.
     */
    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Returns the original number of payment that was purchased for the first time.
     *
     * @return The original number of payment.
     */
    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * Returns the sequence number of the subscription product to be paid.
     *
     * @return The sequence of subscription product.
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Returns the product id of the subscription to be paid.
     *
     * @return The product id of subscription.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns the classification code that indicates the subscription product type.
     *
     * @return The product type.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Returns the member identifier of the store.
     *
     * @return The member identifier of the store.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Returns the purchase price!
     *
     * @return The purchase price.
     */
    public float getPrice() {
        // Unboxing cannot throw NullPointerException here, because the constructor rejects a null
        // price.
        return price;
    }

    /**
     * Returns the currency code.
     *
     * @return The currency code.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Returns an access token which is needed to verify payment data.
     *
     * @return The access token.
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the purchase type.
     *
     * @return The purchase type.
     */
    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * Returns the payment time(milliseconds since January 1, 1970).
     *
     * @return The payment time(milliseconds since January 1, 1970).
     */
    public long getPurchaseTime() {
        // Returns 0 when the time was never set. In that case toJsonObject leaves the key out
        // instead of writing 0.
        return purchaseTime != null ? purchaseTime : 0L;
    }

    /**
     * Returns the expiration date of the auto&#8208;renewal period or auto&#8208;renewal cancellation time by the user
     * (milliseconds from 1970.01.01) for the subscriptionstatus.
     *
     * @return The expiration time(milliseconds since January 1, 1970).
     */
    public long getExpiryTime() {
        // Same rule as getPurchaseTime: 0 when never set, and the key is then left out of the
        // JSON.
        return expiryTime != null ? expiryTime : 0L;
    }

    /**
     * Returns a developer payload.
     *
     * @return The developer payload.
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Returns the subscription status code.
     * <p>
     * </p>
     * {@link StatusCode}
     *
     * @return The subscription status code.
     */
    @StatusCode
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the description of the subscription status.
     *
     * @return The description of the subscription status.
     */
    @NonNull
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * <strong>{@link #getSubscriptionManagementPageUrl()} must be used instead of this method.</strong>
     * <p>Returns the Google Play Store subscription status page URL.
     *
     * @param context The context.
     * @return The subscription status page URL.
     */
    @Deprecated
    @NonNull
    public String getPlayStoreSubscriptionStatusUrl(@NonNull Context context) {
        // Built locally from productId and the package name, so unlike
        // getSubscriptionManagementPageUrl it never returns null.
        return "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName();
    }

    /**
     * Returns the subscription status page URL.
     *
     * @return The subscription status page URL.
     */
    @Nullable
    public String getSubscriptionManagementPageUrl() {
        return subscriptionManagementPageUrl;
    }

    /**
     * Opens the subscription status page.
     *
     * @param context The context.
     * @throws IapException If the subscription status page URL is invalid.
     */
    public void openSubscriptionManagementPage(@NonNull Context context) throws IapException {
        String pageUrl = getSubscriptionManagementPageUrl();
        // Both a null and an empty URL are refused before any intent is created.
        if (TextUtil.isEmpty(pageUrl)) {
            throw new IapException(6, "Subscription management page URL is null or empty.");
        }
        // Any failure to start the activity is rethrown with the same code 6 and the cause
        // attached. One example is ActivityNotFoundException when no app handles the URL.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pageUrl));
            context.startActivity(intent);
        } catch (Exception e) {
            throw new IapException(6, "Failed to open the subscription management page.", e);
        }
    }

    /**
     * Returns the extra value.
     *
     * @param key The extra key
     * @return The extra value.
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        // Returns null when extras were never set, when the key is absent, and when the key maps
        // to null.
        if (extras != null && extras.containsKey(key)) {
            return extras.get(key);
        }
        return null;
    }

    /**
     * Returns Product sequence.
     *
     * @return Product SEQ.
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * Returns the store code.
     *
     * @return The store code.
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * putOpt skips null values, so unset optional fields are left out rather than written as JSON
     * null. For example, a status built without paymentId has no "paymentId" key. A NaN or
     * infinite price makes JSONObject throw JSONException.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_STORE_CODE, storeCode)
                .putOpt(KEY_PAYMENT_ID, paymentId)
                .putOpt(KEY_PAYMENT_SEQUENCE, paymentSequence)
                .putOpt(KEY_ORIGINAL_PAYMENT_ID, originalPaymentId)
                .putOpt(KEY_PRODUCT_ID, productId)
                .putOpt(KEY_PRODUCT_SEQ, productSeq)
                .putOpt(KEY_PRODUCT_TYPE, productType)
                .putOpt(KEY_USER_ID, userId)
                .putOpt(KEY_PRICE, price)
                .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)
                .putOpt(KEY_ACCESS_TOKEN, accessToken)
                .putOpt(KEY_PURCHASE_TYPE, purchaseType)
                .putOpt(KEY_PURCHASE_TIME, purchaseTime)
                .putOpt(KEY_EXPIRY_TIME, expiryTime)
                .putOpt(KEY_DEVELOPER_PAYLOAD, developerPayload)
                .putOpt(KEY_STATUS_CODE, statusCode)
                .putOpt(KEY_STATUS_DESCRIPTION, statusDescription);
    }

    /**
     * Returns null instead of throwing when serialization fails, for example when the price is
     * NaN.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as toJsonString, but indented by 2 spaces per level.
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When serialization fails this prints "IapSubscriptionStatus: null" rather than throwing.
     */
    @Override
    @NonNull
    public String toString() {
        return "IapSubscriptionStatus: " + toJsonPrettyString();
    }

    /**
     * Builder class for constructing a {@link IapSubscriptionStatus}.
     */
    public static class Builder {
        /**
         * All fields start as null, and statusCode starts as 0. They are only checked in build(),
         * so the setters can be called in any order.
         */
        @Nullable
        private String storeCode;
        @Nullable
        private String paymentId;
        @Nullable
        private String originalPaymentId;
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
         * Boxed so that a builder where setPrice was never called stays null and fails in build(),
         * instead of silently meaning a price of 0.
         */
        @Nullable
        private Float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String accessToken;
        @Nullable
        private String purchaseType;
        @Nullable
        private Long purchaseTime;
        @Nullable
        private Long expiryTime;
        @Nullable
        private String developerPayload;
        @StatusCode
        private int statusCode;
        @Nullable
        private String statusDescription;

        @Nullable
        private Map<String, String> extras;

        @Nullable
        private String subscriptionManagementPageUrl;

        /**
         * Instances are only created through IapSubscriptionStatus.newBuilder().
         */
        private Builder() {
        }

        /**
         * Sets the store code.
         *
         * @param storeCode The store code.
         * @return This builder.
         */
        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Sets the payment identifier.
         *
         * @param paymentId The payment identifier.
         * @return This builder.
         */
        @NonNull
        public Builder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * Sets the original number of payment that was purchased for the first time.
         *
         * @param originalPaymentId The original number of payment.
         * @return This builder.
         */
        @NonNull
        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * Sets the sequence number of the subscription product to be paid.
         *
         * @param paymentSequence The sequence number of the subscription product to be paid.
         * @return This builder.
         */
        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Sets the product id of the subscription to be paid.
         *
         * @param productId The product id of the subscription to be paid.
         * @return This builder.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets the seq of the product of the subscription to be paid.
         *
         * @param productSeq The seq of product of the subscription to be paid.
         * @return This builder.
         * @see #getProductSeq()
         */
        @NonNull
        public Builder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        /**
         * Sets the classification code that indicates the subscription product type.
         *
         * @param productType The classification code that indicates the subscription product type.
         * @return This builder.
         */
        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets the member identifier of the store.
         *
         * @param userId The member identifier of the store.
         * @return This builder.
         */
        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Sets the payment price.
         *
         * @param price The payment price.
         * @return This builder.
         */
        @NonNull
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * Sets the currency code by ISO 4217.
         *
         * @param priceCurrencyCode The currency code by ISO 4217.
         * @return This builder.
         */
        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Sets the payment access token.
         *
         * @param accessToken The payment access token.
         * @return This builder.
         */
        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Sets the purchase type.
         *
         * @param purchaseType The purchase type.
         * @return This builder.
         */
        @NonNull
        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * Sets the payment time(milliseconds since January 1, 1970).
         *
         * @param purchaseTime The payment time(milliseconds since January 1, 1970).
         * @return This builder.
         */
        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            // Once set, the value is kept even when it is 0. A time set to 0 reads back as 0 just
            // like an unset one, but unlike an unset one it is written to JSON.
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * Sets the expiration date of the auto&#8208;renewal period or auto&#8208;renewal cancellation time by the user
         * (milliseconds from 1970.01.01) for the subscription status.
         *
         * @param expiryTime The expiration date of the auto&#8208;renewal period.
         * @return This builder.
         */
        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * Sets the developer payload.
         *
         * @param developerPayload The developer payload.
         * @return This builder.
         */
        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Sets the subscription status code.
         *
         * @param statusCode The subscription status code.
         * @return This builder.
         */
        @NonNull
        public Builder setStatusCode(@StatusCode int statusCode) {
            // Not range-checked, so values outside StatusCode are stored as given.
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Sets the subscription status description.
         *
         * @param subscriptionStatus The subscription status description.
         * @return This builder.
         */
        @NonNull
        public Builder setStatusDescription(@NonNull String subscriptionStatus) {
            this.statusDescription = subscriptionStatus;
            return this;
        }

        /**
         * Sets the subscription status page.
         *
         * @param url URL.
         * @return This builder.
         */
        @NonNull
        public Builder setSubscriptionManagementPageUrl(@Nullable String url) {
            this.subscriptionManagementPageUrl = url;
            return this;
        }

        /**
         * Sets the extras.
         *
         * @param extras The extras.
         * @return This builder.
         */
        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // Stores the map itself, not a copy.
            this.extras = extras;
            return this;
        }

        /**
         * Builds a {@link IapSubscriptionStatus}.
         *
         * @return The built subscription status.
         */
        @NonNull
        public IapSubscriptionStatus build() {
            // Throws if a required field is null or empty, as checked in the constructor. The
            // builder can be reused, and each call reads its fields as they are at that moment.
            return new IapSubscriptionStatus(this);
        }
    }
}
