package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of the verification of a reserved purchase: the reservation's payment sequence and
 * the store's purchase data and signature.
 */
public final class ReservedVerificationParams {
    @NonNull
    private final String productId;
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String purchaseData;
    @Nullable
    private final String purchaseSignature;
    @Nullable
    private final Map<String, Object> extras;
    @Nullable
    private final Map<String, String> headers;

    private ReservedVerificationParams(@NonNull Builder builder) {
        productId = builder.productId;
        paymentSequence = builder.paymentSequence;
        purchaseData = builder.purchaseData;
        purchaseSignature = builder.purchaseSignature;
        extras = builder.extras;
        headers = builder.headers;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String productId;
        private String paymentSequence;
        private String purchaseData;
        private String purchaseSignature;
        private Map<String, Object> extras;
        private Map<String, String> headers;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
            return this;
        }

        public Builder setExtras(@Nullable Map<String, ?> extras) {
            this.extras = extras != null ? new HashMap<String, Object>(extras) : null;
            return this;
        }

        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public ReservedVerificationParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null or empty.");
            return new ReservedVerificationParams(this);
        }
    }
}
