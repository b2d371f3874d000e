package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Parameters of a purchase status change (e.g. VERIFY_COMPLETED), the purchase named by its
 * access token.
 */
public final class ChangeStatusParams {
    @NonNull
    private final String accessToken;
    @NonNull
    private final String purchaseStatus;
    @Nullable
    private final Map<String, String> headers;

    private ChangeStatusParams(@NonNull String accessToken, @NonNull String purchaseStatus,
                               @Nullable Map<String, String> headers) {
        this.accessToken = accessToken;
        this.purchaseStatus = purchaseStatus;
        this.headers = headers;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String accessToken;
        private String purchaseStatus;
        private Map<String, String> headers;

        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setPurchaseStatus(@NonNull String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public ChangeStatusParams build() {
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseStatus, "Purchase status cannot be null or empty.");
            return new ChangeStatusParams(accessToken, purchaseStatus, headers);
        }
    }
}
