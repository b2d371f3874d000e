package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the IAP server verified it.
 */
public class IapPurchase {

    @Nullable
    private final String storeCode;
    @Nullable
    private final String paymentId;
    @Nullable
    private final String originalPaymentId;
    @Nullable
    private final String linkedPaymentId;
    @Nullable
    private final String paymentSequence;
    @Nullable
    private final String productId;
    @Nullable
    private final String productSeq;
    @Nullable
    private final String productType;
    @Nullable
    private final String purchaseType;
    @Nullable
    private final String userId;
    @Nullable
    private final String accessToken;
    private final float price;
    @Nullable
    private final String priceCurrencyCode;
    private final long purchaseTime;
    private final long expiryTime;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    private IapPurchase(@NonNull Builder builder) {
        storeCode = builder.storeCode;
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        linkedPaymentId = builder.linkedPaymentId;
        paymentSequence = builder.paymentSequence;
        productId = builder.productId;
        productSeq = builder.productSeq;
        productType = builder.productType;
        purchaseType = builder.purchaseType;
        userId = builder.userId;
        accessToken = builder.accessToken;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        purchaseTime = builder.purchaseTime;
        expiryTime = builder.expiryTime;
        developerPayload = builder.developerPayload;
        extras = builder.extras;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String getStoreCode() {
        return storeCode;
    }

    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    @Nullable
    public String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductSeq() {
        return productSeq;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("storeCode", storeCode)
                .putOpt("paymentId", paymentId)
                .putOpt("originalPaymentId", originalPaymentId)
                .putOpt("linkedPaymentId", linkedPaymentId)
                .putOpt("paymentSeq", paymentSequence)
                .putOpt("productId", productId)
                .putOpt("productSeq", productSeq)
                .putOpt("productType", productType)
                .putOpt("purchaseType", purchaseType)
                .putOpt("userId", userId)
                .putOpt("accessToken", accessToken)
                .put("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .put("purchaseTime", purchaseTime)
                .put("expiryTime", expiryTime)
                .putOpt("developerPayload", developerPayload)
                .putOpt("extras", extras != null ? new JSONObject(extras) : null);
    }

    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "IapPurchase: " + toJsonPrettyString();
    }

    public static class Builder {
        private String storeCode;
        private String paymentId;
        private String originalPaymentId;
        private String linkedPaymentId;
        private String paymentSequence;
        private String productId;
        private String productSeq;
        private String productType;
        private String purchaseType;
        private String userId;
        private String accessToken;
        private float price;
        private String priceCurrencyCode;
        private long purchaseTime;
        private long expiryTime;
        private String developerPayload;
        private Map<String, String> extras;

        private Builder() {
        }

        public Builder setStoreCode(@Nullable String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setLinkedPaymentId(@Nullable String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        public Builder setPaymentSequence(@Nullable String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSeq(@Nullable String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        public Builder setProductType(@Nullable String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAccessToken(@Nullable String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceCurrencyCode(@Nullable String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        @NonNull
        public IapPurchase build() {
            return new IapPurchase(this);
        }
    }
}
