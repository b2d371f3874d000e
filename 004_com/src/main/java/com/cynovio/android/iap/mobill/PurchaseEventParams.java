/*
 * Carries one purchase-event log entry in final fields and can only be obtained through Builder.
 * The builder collects values through chained setters, and build checks the required fields before
 * calling the private constructor. PurchaseEventRequest then reads the getters to form its JSON
 * body and passes getHeaders to its base request.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * The parameters of a purchase event.
 */
public final class PurchaseEventParams {
    @NonNull
    private final String storeCode;
    @NonNull
    private final String category;
    @Nullable
    private final String status;
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String stepCode;
    @NonNull
    private final String message;
    @Nullable
    private final String payload;
    @Nullable
    private final String receipt;
    private final long occurredTime;
    @Nullable
    private final Map<String, String> headers;

    /**
     * Private, so instances come only from Builder.build after its checks.
     */
    private PurchaseEventParams(
            @NonNull String storeCode,
            @NonNull String category,
            @Nullable String status,
            @NonNull String paymentSeq,
            @NonNull String stepCode,
            @NonNull String message,
            @Nullable String payload,
            @Nullable String receipt,
            long occurredTime,
            @Nullable Map<String, String> headers) {
        this.storeCode = storeCode;
        this.category = category;
        this.status = status;
        this.paymentSeq = paymentSeq;
        this.stepCode = stepCode;
        this.message = message;
        this.payload = payload;
        this.receipt = receipt;
        this.occurredTime = occurredTime;
        // The headers map is stored by reference, so later changes the caller makes to it show
        // through getHeaders.
        this.headers = headers;
    }

    /**
     * Creates new builder for {@link PurchaseEventParams}.
     *
     * @return new builder for {@link PurchaseEventParams}
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Store code.
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Category.
     */
    @NonNull
    public String getCategory() {
        return category;
    }

    /**
     * Step Status.
     */
    @Nullable
    public String getStatus() {
        return status;
    }

    /**
     * Payment serial key.
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Stage of product purchase.
     */
    @NonNull
    public String getStepCode() {
        return stepCode;
    }

    /**
     * Message.
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Store payload.
     */
    @Nullable
    public String getPayload() {
        return payload;
    }

    /**
     * Store receipt.
     */
    @Nullable
    public String getReceipt() {
        return receipt;
    }

    /**
     * The time the event occurred.
     */
    public long getOccurredTime() {
        return occurredTime;
    }

    /**
     * HTTP headers.
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Builder for building {@link PurchaseEventParams}.
     */
    @SuppressWarnings({"UnusedReturnValue", "unused"})
    public static class Builder {
        @Nullable
        private String storeCode;
        @Nullable
        private String category;
        @Nullable
        private String status;
        @Nullable
        private String paymentSeq;
        @Nullable
        private String stepCode;
        @Nullable
        private String message;
        @Nullable
        private String payload;
        @Nullable
        private String receipt;
        // A boxed Long lets build tell a time that was never set (null) from any set value,
        // including 0.
        private Long occurredTime;
        @Nullable
        private Map<String, String> headers;

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }


        public Builder setCategory(@NonNull String category) {
            this.category = category;
            return this;
        }


        public Builder setStatus(@Nullable String status) {
            this.status = status;
            return this;
        }

        public Builder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        public Builder setStepCode(@NonNull String stepCode) {
            this.stepCode = stepCode;
            return this;
        }

        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public Builder setPayload(@Nullable String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setReceipt(@Nullable String receipt) {
            this.receipt = receipt;
            return this;
        }


        public Builder setOccurredTime(long occurredTime) {
            this.occurredTime = occurredTime;
            return this;
        }


        public Builder setHeaders(@NonNull Map<String, String> headers) {
            // The map is stored as given, and every instance built from this builder shares it.
            this.headers = headers;
            return this;
        }

        // Can be called more than once; each call makes a new instance from the builder's current
        // values.
        public PurchaseEventParams build() {
            // Each required string is checked through Validate before construction. Status,
            // payload, receipt and headers are optional and are passed through as they are.
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null.");
            Validate.notNullOrEmpty(category, "Category cannot be null.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null.");
            Validate.notNullOrEmpty(stepCode, "Step code cannot be null.");
            Validate.notNullOrEmpty(message, "Message cannot be null.");
            // Passes only if setOccurredTime was called; setOccurredTime(0), for example, is
            // accepted. The value is unboxed to long in the constructor call below.
            Validate.notNull(occurredTime, "Occurred time cannot be null");
            return new PurchaseEventParams(
                    storeCode,
                    category,
                    status,
                    paymentSeq,
                    stepCode,
                    message,
                    payload,
                    receipt,
                    occurredTime,
                    headers);
        }
    }

}
