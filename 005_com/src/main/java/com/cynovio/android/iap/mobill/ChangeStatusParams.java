package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Parameters for changing the payment status of a purchase.
 */
public class ChangeStatusParams {
    /**
     * Payment result type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentResult {
        /**
         * User closes the payment window.
         */
        String USER_CLOSE = "USER_CLOSE";
        /**
         * Purchase fails.
         */
        String PAYMENT_FAIL = "PAYMENT_FAIL";
        /**
         * Purchase verification is completed.
         */
        String VERIFY_COMPLETED = "VERIFY_COMPLETED";

    }

    /**
     * Fields are final and set once, so an instance never changes after build().
     */
    @NonNull
    private final String purchaseNo;
    @NonNull
    private final String purchaseToken;
    /**
     * Meant to be one of the PaymentResult constants. That annotation has source retention only,
     * so any non-empty string passes build().
     */
    @NonNull
    private final String status;

    /**
     * Package-private. build() checks all three values for null and emptiness before calling this;
     * other callers within the package get no check.
     */
    ChangeStatusParams(@NonNull String purchaseNo, @NonNull String purchaseToken, @NonNull String status) {
        this.purchaseNo = purchaseNo;
        this.purchaseToken = purchaseToken;
        this.status = status;
    }

    /**
     * Creates a new instance of {@code Builder}.
     *
     * @return Instance of {@code Builder}.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Gets the purchaseNo obtained through the purchase verification API. (Required)
     *
     * @return Purchase No.
     */
    @NonNull
    public String getPurchaseNo() {
        return purchaseNo;
    }

    /**
     * Gets the purchaseToken obtained from the purchase verification API. (Required)
     *
     * @return Purchase token.
     */
    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Gets the changed status. (Required)
     *
     * @return Purchase status.
     * @see PaymentResult
     */

    @NonNull
    public String getStatus() {
        return status;
    }

    /**
     * {@code Builder} of {@code ChangeStatusParams}
     */
    public static class Builder {
        @Nullable
        private String purchaseNo;
        @Nullable
        private String purchaseToken;
        @Nullable
        private String status;

        /**
         * private constructor
         */
        private Builder() {
        }

        /**
         * @param purchaseNo The purchaseNo obtained through the purchase verification API. (Required)
         * @return Instance of {@code Builder}
         */
        public Builder setPurchaseNo(@NonNull String purchaseNo) {
            // Setters accept any value, including null. Checking is deferred to build().
            this.purchaseNo = purchaseNo;
            return this;
        }

        /**
         * @param purchaseToken The purchaseToken obtained from the purchase verification API. (Required)
         * @return Instance of {@code Builder}
         */
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * @param status The changed status. (Required)
         * @return Instance of {@code Builder}
         * @see PaymentResult
         */
        public Builder setStatus(@NonNull String status) {
            this.status = status;
            return this;
        }

        /**
         * Creates a instance of {@code ChangeStatusParams}.
         *
         * @return The change status parameter class instance.
         */
        public ChangeStatusParams build() {
            // Checks run in this order, so only the first missing value is reported. For example,
            // with no purchase number and no token, only the purchase number message appears.
            Validate.notNullOrEmpty(purchaseNo, "Purchase No. cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseToken, "Purchase token cannot be null or empty.");
            Validate.notNullOrEmpty(status, "Status cannot be null or empty.");
            return new ChangeStatusParams(purchaseNo, purchaseToken, status);
        }
    }
}
