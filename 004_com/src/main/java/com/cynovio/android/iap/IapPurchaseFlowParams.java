package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * What to buy in {@link CynoVioIap#launchPurchaseFlow}.
 */
public class IapPurchaseFlowParams {

    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    private IapPurchaseFlowParams(@NonNull String productId, @Nullable String developerPayload,
                                  @Nullable Map<String, String> extras) {
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String developerPayload;
        @Nullable
        private Map<String, String> extras;

        private Builder() {
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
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
        public IapPurchaseFlowParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new IapPurchaseFlowParams(productId, developerPayload, extras);
        }
    }
}
