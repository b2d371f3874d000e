package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * Options to query a payment reservation with receipt ID.
 */
public class ReservationByReceiptQuery {
    @NonNull
    private final String receiptId;

    /**
     * Private, so instances come only from Builder.build(), which guarantees a non-empty receipt
     * ID.
     */
    private ReservationByReceiptQuery(@NonNull String receiptId) {
        this.receiptId = receiptId;
    }

    /**
     * Gets the receipt ID.
     *
     * @return The receipt ID.
     */
    @NonNull
    public String getReceiptId() {
        return receiptId;
    }

    /**
     * Gets the market ID.
     *
     * @return The market ID.
     */
    @NonNull
    public String getMarketId() {
        // Always "AMAZON", matching the market ID that AmazonMobillClient passes to its base
        // class.
        return "AMAZON";
    }

    /**
     * Builder to create a new {@link ReservationByReceiptQuery} instance.
     */
    public static class Builder {
        @Nullable
        private String receiptId;

        /**
         * Set a receipt ID.
         *
         * @param receiptId The receipt ID.
         * @return This builder.
         */
        @NonNull
        public Builder setReceiptId(@NonNull String receiptId) {
            // Not checked here. A null or empty value is rejected only when build() is called.
            this.receiptId = receiptId;
            return this;
        }

        /**
         * Create a new instance of {@link ReservationByReceiptQuery}.
         *
         * @return A new instance.
         */
        @NonNull
        public ReservationByReceiptQuery build() {
            Validate.notNullOrEmpty(receiptId, "Receipt ID cannot be null or empty.");

            return new ReservationByReceiptQuery(receiptId);
        }
    }
}
