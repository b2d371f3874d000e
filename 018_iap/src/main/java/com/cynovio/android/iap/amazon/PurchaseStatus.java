/*
 * An immutable record of how far one Amazon receipt has been processed locally. It ties the
 * receipt ID to a payment sequence, a purchase time, the market user and marketplace, and one
 * status label from PurchaseStatusValue. Instances come only from Builder, whose build method
 * checks that each string field is non-empty. The client's purchase-status methods store, look up,
 * update and delete these records by receipt ID through a PurchaseStatusDao.
 */
package com.cynovio.android.iap.amazon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PurchaseStatus {
    @NonNull
    private final String receiptId;
    @NonNull
    private final String paymentSeq;
    private final long purchaseTime;
    @NonNull
    private final String marketUserId;
    @NonNull
    private final String marketplace;
    @PurchaseStatusValue
    @NonNull
    private final String status;

    private PurchaseStatus(@NonNull String receiptId,
                           @NonNull String paymentSeq,
                           long purchaseTime,
                           @NonNull String marketUserId,
                           @NonNull final String marketplace,
                           @PurchaseStatusValue @NonNull String status) {
        this.receiptId = receiptId;
        this.paymentSeq = paymentSeq;
        this.purchaseTime = purchaseTime;
        this.marketUserId = marketUserId;
        this.marketplace = marketplace;
        this.status = status;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getReceiptId() {
        return receiptId;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @NonNull
    public String getMarketUserId() {
        return marketUserId;
    }

    @NonNull
    public String getMarketplace() {
        return marketplace;
    }

    @PurchaseStatusValue
    @NonNull
    public String getStatus() {
        return status;
    }

    /**
     * Collects the fields before validation; the string fields stay null and purchaseTime stays 0
     * until their setters are called.
     */
    public static class Builder {
        @Nullable
        private String receiptId;
        @Nullable
        private String paymentSeq;
        long purchaseTime;
        @Nullable
        private String marketUserId;
        @Nullable
        private String marketplace;
        @PurchaseStatusValue
        @Nullable
        private String status;

        @NonNull
        public Builder setReceiptId(@NonNull String receiptId) {
            this.receiptId = receiptId;
            return this;
        }

        @NonNull
        public Builder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        @NonNull
        public Builder setMarketUserId(@NonNull String marketUserId) {
            this.marketUserId = marketUserId;
            return this;
        }

        @NonNull
        public Builder setMarketplace(@NonNull String marketplace) {
            this.marketplace = marketplace;
            return this;
        }

        @NonNull
        public Builder setStatus(@PurchaseStatusValue @NonNull String status) {
            this.status = status;
            return this;
        }

        /**
         * Checks the five string fields in declaration order, so the first missing one decides the
         * message. purchaseTime is not checked, and a builder that never calls setPurchaseTime
         * produces 0.
         */
        @NonNull
        public PurchaseStatus build() {
            Validate.notNullOrEmpty(receiptId, "Receipt ID cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(marketUserId, "Market user ID cannot be null or empty.");
            Validate.notNullOrEmpty(marketplace, "Marketplace cannot be null or empty.");
            Validate.notNullOrEmpty(status, "Status cannot be null or empty.");

            return new PurchaseStatus(receiptId, paymentSeq, purchaseTime, marketUserId, marketplace, status);
        }
    }

    /**
     * Has only source retention, so lint can flag other literals but at runtime any non-empty
     * string passes build.
     */
    @StringDef({
            PurchaseStatusValue.PURCHASED,
            PurchaseStatusValue.VERIFIED,
            PurchaseStatusValue.CHANGED_STATUS,
            PurchaseStatusValue.CONSUMED,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseStatusValue {
        String PURCHASED = "PURCHASED";
        String VERIFIED = "VERIFIED";
        String CHANGED_STATUS = "CHANGED_STATUS";
        String CONSUMED = "CONSUMED";
    }
}
