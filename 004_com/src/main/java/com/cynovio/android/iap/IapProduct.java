package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product registered on the IAP server.
 */
public class IapProduct {

    @Nullable
    private final String productId;
    @Nullable
    private final String productSequence;
    @Nullable
    private final String productType;
    @Nullable
    private final String productTitle;
    @Nullable
    private final String productDescription;
    private final boolean activated;
    @Nullable
    private final Map<String, Object> extras;

    IapProduct(@Nullable String productId, @Nullable String productSequence, @Nullable String productType,
               @Nullable String productTitle, @Nullable String productDescription, boolean activated,
               @Nullable Map<String, Object> extras) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
        this.extras = extras;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductSequence() {
        return productSequence;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    public boolean isActivated() {
        return activated;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("productId", productId)
                .putOpt("productSeq", productSequence)
                .putOpt("productType", productType)
                .putOpt("productTitle", productTitle)
                .putOpt("productDescription", productDescription)
                .put("activated", activated)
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
        return getClass().getSimpleName() + ": " + toJsonPrettyString();
    }

    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productSequence;
        @Nullable
        private String productType;
        @Nullable
        private String productTitle;
        @Nullable
        private String productDescription;
        private boolean activated;
        @Nullable
        private Map<String, Object> extras;

        public Builder setProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSequence(@Nullable String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        public Builder setProductType(@Nullable String productType) {
            this.productType = productType;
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

        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        public Builder setExtras(@Nullable Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        @NonNull
        public IapProduct build() {
            return new IapProduct(productId, productSequence, productType, productTitle,
                    productDescription, activated, extras);
        }
    }
}
