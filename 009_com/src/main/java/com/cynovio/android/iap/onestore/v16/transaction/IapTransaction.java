/*
 * Holds an immutable record of one in-app purchase transaction, made of a product ID, a product
 * type and a payment sequence, all kept as strings. Instances come from the nested Builder, which
 * collects the three values and checks them in build. The record can then be read through its
 * getters or written as JSON under the keys productId, productType and paymentSeq.
 */
package com.cynovio.android.iap.onestore.v16.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public final class IapTransaction {

    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSeq;

    /**
     * Package-private and unchecked: unlike Builder.build, it stores whatever it is given, so
     * callers inside the package must supply non-empty values themselves.
     */
    IapTransaction(@NonNull String productId, @NonNull String productType, @NonNull String paymentSeq) {
        this.productId = productId;
        this.productType = productType;
        this.paymentSeq = paymentSeq;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("productId", productId);
        json.putOpt("productType", productType);
        json.putOpt("paymentSeq", paymentSeq);
        return json;
    }

    /**
     * Compact form of toJson; a JSONException is printed and turned into a null return rather than
     * thrown.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Nullable
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        // If the JSON cannot be built, the text reads "IapTransaction: null".
        return "IapTransaction: " + toPrettyJsonString();
    }

    public static class Builder {

        @Nullable
        private String productId;

        @Nullable
        private String productType;

        @Nullable
        private String paymentSeq;

        private Builder() {
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * Each field goes through Validate.notNullOrEmpty in the order product ID, product type,
         * payment sequence, so a setter that was never called reaches that check as null.
         */
        public IapTransaction build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");

            return new IapTransaction(productId, productType, paymentSeq);
        }

    }

}
