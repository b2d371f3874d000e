package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Parameters of the consumption of a purchase, named by its payment sequence and access token.
 */
public final class ConsumptionParams {
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String accessToken;
    @Nullable
    private final Map<String, String> headers;

    private ConsumptionParams(@NonNull String paymentSequence, @NonNull String accessToken,
                              @Nullable Map<String, String> headers) {
        this.paymentSequence = paymentSequence;
        this.accessToken = accessToken;
        this.headers = headers;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String paymentSequence;
        private String accessToken;
        private Map<String, String> headers;

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public ConsumptionParams build() {
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
            return new ConsumptionParams(paymentSequence, accessToken, headers);
        }
    }
}
