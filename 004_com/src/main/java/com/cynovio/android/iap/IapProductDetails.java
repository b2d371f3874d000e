package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registered product with the price that the store gives for it.
 */
public class IapProductDetails extends IapProduct {

    private final float price;
    private final long priceAmountMicros;
    @Nullable
    private final String priceCurrencyCode;
    @Nullable
    private final String localizedPrice;
    @Nullable
    private final String subscriptionPeriod;
    @Nullable
    private final String freeTrialPeriod;

    private IapProductDetails(@NonNull Builder builder) {
        super(builder.productId, builder.productSequence, builder.productType, builder.productTitle,
                builder.productDescription, builder.activated, builder.extras);
        this.price = builder.price;
        this.priceAmountMicros = builder.priceAmountMicros;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.localizedPrice = builder.localizedPrice;
        this.subscriptionPeriod = builder.subscriptionPeriod;
        this.freeTrialPeriod = builder.freeTrialPeriod;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @Nullable
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Nullable
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    @NonNull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        return super.toJsonObject()
                .put("price", price)
                .put("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("localizedPrice", localizedPrice)
                .putOpt("subscriptionPeriod", subscriptionPeriod)
                .putOpt("freeTrialPeriod", freeTrialPeriod);
    }

    /**
     * Starts from the registered product; the store's values are set on top.
     */
    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private final String productSequence;
        @Nullable
        private final String productType;
        @Nullable
        private String productTitle;
        @Nullable
        private String productDescription;
        private final boolean activated;
        @Nullable
        private final Map<String, Object> extras;
        private float price;
        private long priceAmountMicros;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String localizedPrice;
        @Nullable
        private String subscriptionPeriod;
        @Nullable
        private String freeTrialPeriod;

        public Builder(@NonNull IapProduct product) {
            productId = product.getProductId();
            productSequence = product.getProductSequence();
            productType = product.getProductType();
            productTitle = product.getProductTitle();
            productDescription = product.getProductDescription();
            activated = product.isActivated();
            extras = product.getExtras();
        }

        public Builder setProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductTitle(@Nullable String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public Builder setProductDescription(@Nullable String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(@Nullable String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setLocalizedPrice(@Nullable String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        @NonNull
        public IapProductDetails build() {
            return new IapProductDetails(this);
        }
    }
}
