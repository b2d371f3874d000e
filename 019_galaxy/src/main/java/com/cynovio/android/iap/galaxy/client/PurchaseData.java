/*
 * Holds one Galaxy Store purchase as a set of final fields, which PurchaseClient fills from the
 * SDK's owned-product and payment results. Instances come only from PurchaseData.Builder: its
 * setters collect values, build() checks the required ones and passes all of them to the private
 * constructor, and the getters then return them unchanged. The required values are the IDs, name,
 * type, purchase date, price, price string, currency fields and the receipt JSON. The description,
 * order ID, pass-through parameter, URLs, reserved fields, verify URL and signature may be null.
 */
package com.cynovio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * Every field is final and set once in the constructor, and this class has no setters. A changed
 * purchase therefore needs a new Builder.
 */
public class PurchaseData {

    /**
     * The id of the item.
     */
    @NonNull
    private final String productId;

    /**
     * The name of the item.
     */
    @NonNull
    private final String productName;

    /**
     * The Price in {@link #getCurrencyUnit()}.
     */
    @NonNull
    private final Double price;

    /**
     * The formatted price of the item.
     */
    @NonNull
    private final String priceString;

    /**
     * The currency unit for the price.
     */
    @NonNull
    private final String currencyUnit;

    /**
     * The currency code for price.
     */
    @NonNull
    private final String currencyCode;

    /**
     * The description of the item.
     */
    @Nullable
    private final String productDesc;

    /**
     * The type of product.
     */
    @NonNull
    private final String productType;


    /**
     * Whether the product is consumable.
     */
    @NonNull
    private final Boolean isConsumable;

    /**
     * The payment ID.
     */
    @NonNull
    private final String paymentId;

    /**
     * The purchase ID.
     */
    @NonNull
    private final String purchaseId;

    /**
     * The order ID.
     */
    @Nullable
    private final String orderId;

    /**
     * The time the item was purchased.
     */
    @NonNull
    private final String purchaseDate;

    /**
     * The pass-through parameter.
     */
    @Nullable
    private final String passThroughParam;

    /**
     * The url of the product image.
     */
    @Nullable
    private final String productImageUrl;

    /**
     * The url of the product downloader.
     */
    @Nullable
    private final String productDownloadUrl;

    /**
     * The reserved data.
     */
    @Nullable
    private final String reserved1;

    /**
     * The reserved data.
     */
    @Nullable
    private final String reserved2;

    /**
     * The verification URL.
     */
    @Nullable
    private final String verifyUrl;

    /**
     * The UDP signature string.
     */
    @Nullable
    private final String udpSignature;

    /**
     * The json string data of the purchase.
     */
    @NonNull
    private final String receipt;

    /**
     * Private, so build() is the only way to create an instance; the constructor assumes build()
     * has already checked its arguments. Many String parameters sit next to each other, so the
     * argument order in build() must match this list exactly. Otherwise values land in the wrong
     * fields without any compile error.
     */
    private PurchaseData(
            @NonNull String productId,
            @NonNull String productName,
            @NonNull Double price,
            @NonNull String priceString,
            @NonNull String currencyUnit,
            @NonNull String currencyCode,
            @Nullable String productDesc,
            @NonNull String productType,
            boolean isConsumable,
            @NonNull String paymentId,
            @NonNull String purchaseId,
            @Nullable String orderId,
            @NonNull String purchaseDate,
            @Nullable String passThroughParam,
            @Nullable String productImageUrl,
            @Nullable String productDownloadUrl,
            @Nullable String reserved1,
            @Nullable String reserved2,
            @Nullable String verifyUrl,
            @Nullable String udpSignature,
            @NonNull String receipt
    ) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.priceString = priceString;
        this.currencyUnit = currencyUnit;
        this.currencyCode = currencyCode;
        this.productDesc = productDesc;
        this.productType = productType;
        // The primitive boolean parameter is boxed into the Boolean field, so the field is never
        // null.
        this.isConsumable = isConsumable;
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.purchaseDate = purchaseDate;
        this.passThroughParam = passThroughParam;
        this.productImageUrl = productImageUrl;
        this.productDownloadUrl = productDownloadUrl;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.verifyUrl = verifyUrl;
        this.udpSignature = udpSignature;
        this.receipt = receipt;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

    /**
     * Returns the boxed Double exactly as the builder held it. build() checks it with
     * Validate.notNull before construction.
     */
    @NonNull
    public Double getPrice() {
        return price;
    }

    @NonNull
    public String getPriceString() {
        return priceString;
    }

    @NonNull
    public String getCurrencyUnit() {
        return currencyUnit;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Nullable
    public String getProductDesc() {
        return productDesc;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Unboxes the Boolean field. The constructor's primitive parameter keeps that field non-null,
     * so the unboxing cannot throw.
     */
    public boolean isConsumable() {
        return isConsumable;
    }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * PurchaseClient.consumePurchase sends exactly this ID to the SDK.
     */
    @NonNull
    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Null for entries from getOwnedPurchases, whose mapping never sets an order ID. Payment
     * results set it from the SDK's PurchaseVo.
     */
    @Nullable
    public String getOrderId() {
        return orderId;
    }

    @NonNull
    public String getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * For payments, this carries the pass-through value as the SDK returns it. requestPayment
     * sends the value from PaymentParams when it starts the payment.
     */
    @Nullable
    public String getPassThroughParam() {
        return passThroughParam;
    }

    @Nullable
    public String getProductImageUrl() {
        return productImageUrl;
    }

    @Nullable
    public String getProductDownloadUrl() {
        return productDownloadUrl;
    }

    @Nullable
    public String getReserved1() {
        return reserved1;
    }

    @Nullable
    public String getReserved2() {
        return reserved2;
    }

    /**
     * Set only by the payment mapping in requestPayment. Owned-purchase entries leave it null, and
     * so does udpSignature.
     */
    @Nullable
    public String getVerifyUrl() {
        return verifyUrl;
    }

    /**
     * The SDK value object's JSON string, which PurchaseClient copies from getJsonString().
     * build() checks it with Validate.notNullOrEmpty.
     */
    @NonNull
    public String getReceipt() {
        return receipt;
    }

    @Nullable
    public String getUdpSignature() {
        return udpSignature;
    }


    public static class Builder {

        /**
         * The id of the item.
         */
        @Nullable
        private String productId;

        /**
         * The name of the item.
         */
        @Nullable
        private String productName;

        /**
         * The Price in {@link #currencyUnit}.
         */
        @Nullable
        private Double price;

        /**
         * The formatted price of the item.
         */
        @Nullable
        private String priceString;

        /**
         * The currency unit for the price.
         */
        @Nullable
        private String currencyUnit;

        /**
         * The currency code for price.
         */
        @Nullable
        private String currencyCode;

        /**
         * The description of the item.
         */
        @Nullable
        private String productDesc;

        /**
         * The type of product.
         */
        @Nullable
        private String productType;


        /**
         * Whether the product is consumable.
         */
        @Nullable
        private Boolean isConsumable = true;


        /**
         * The payment ID.
         */
        @Nullable
        private String paymentId;

        /**
         * The purchase ID.
         */
        @Nullable
        private String purchaseId;

        /**
         * The order ID.
         */
        @Nullable
        private String orderId;

        /**
         * The time the item was purchased.
         */
        @Nullable
        private String purchaseDate;

        /**
         * The pass-through parameter.
         */
        @Nullable
        private String passThroughParam;

        /**
         * The url of the product image.
         */
        @Nullable
        private String productImageUrl;

        /**
         * The url of the product downloader.
         */
        @Nullable
        private String productDownloadUrl;

        /**
         * The reserved data.
         */
        @Nullable
        private String reserved1;

        /**
         * The reserved data.
         */
        @Nullable
        private String reserved2;

        /**
         * The verification URL.
         */
        @Nullable
        private String verifyUrl;

        /**
         * The UDP signature string.
         */
        @Nullable
        private String udpSignature;

        /**
         * The json string data of the purchase.
         */
        @Nullable
        private String receipt;

        public PurchaseData.Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public PurchaseData.Builder setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * setPrice carries no nullness annotation, so a null price is accepted here and checked
         * only in build().
         */
        public PurchaseData.Builder setPrice(Double price) {
            this.price = price;
            return this;
        }

        public PurchaseData.Builder setPriceString(@NonNull String priceString) {
            this.priceString = priceString;
            return this;
        }

        public PurchaseData.Builder setCurrencyUnit(@NonNull String currencyUnit) {
            this.currencyUnit = currencyUnit;
            return this;
        }

        public PurchaseData.Builder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public PurchaseData.Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Takes a primitive, so the Boolean field, which starts as true, can never be set to null.
         * A builder that never calls this yields a consumable purchase.
         */
        public PurchaseData.Builder setConsumable(boolean isConsumable) {
            this.isConsumable = isConsumable;
            return this;
        }

        public PurchaseData.Builder setPaymentId(@NonNull String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public PurchaseData.Builder setPurchaseId(@NonNull String purchaseId) {
            this.purchaseId = purchaseId;
            return this;
        }

        public PurchaseData.Builder setOrderId(@Nullable String orderId) {
            this.orderId = orderId;
            return this;
        }

        public PurchaseData.Builder setPurchaseDate(@NonNull String purchaseDate) {
            this.purchaseDate = purchaseDate;
            return this;
        }

        public PurchaseData.Builder setPassThroughParam(@Nullable String passThroughParam) {
            this.passThroughParam = passThroughParam;
            return this;
        }

        public PurchaseData.Builder setProductDesc(@Nullable String productDesc) {
            this.productDesc = productDesc;
            return this;
        }

        public PurchaseData.Builder setProductImageUrl(@Nullable String productImageUrl) {
            this.productImageUrl = productImageUrl;
            return this;
        }

        public PurchaseData.Builder setProductDownloadUrl(@Nullable String productDownloadUrl) {
            this.productDownloadUrl = productDownloadUrl;
            return this;
        }

        public PurchaseData.Builder setReserved1(@Nullable String reserved1) {
            this.reserved1 = reserved1;
            return this;
        }

        public PurchaseData.Builder setReserved2(@Nullable String reserved2) {
            this.reserved2 = reserved2;
            return this;
        }

        public PurchaseData.Builder setVerifyUrl(@Nullable String verifyUrl) {
            this.verifyUrl = verifyUrl;
            return this;
        }

        public PurchaseData.Builder setUdpSignature(@Nullable String udpSignature) {
            this.udpSignature = udpSignature;
            return this;
        }


        public PurchaseData.Builder setReceipt(@NonNull String receipt) {
            this.receipt = receipt;
            return this;
        }

        /**
         * Runs the checks on the current values and then constructs. build() does not reset the
         * builder, so calling it again produces another PurchaseData from the same values.
         */
        public PurchaseData build() {

            // The identity, type and date strings go through notNullOrEmpty. purchaseId matters
            // most, because consumePurchase later sends it to the SDK unchanged.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product Name cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "ProductType cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseId, "PurchaseId cannot be null or empty.");
            Validate.notNullOrEmpty(paymentId, "PaymentId cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseDate, "PurchaseDate cannot be null or empty.");

            // price gets only a notNull check, and this method applies no range check, so a price
            // of 0.0 is not singled out. priceString and the two currency fields get the non-empty
            // check.
            Validate.notNull(price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(priceString, "PriceString cannot be null or empty.");
            Validate.notNullOrEmpty(currencyCode, "CurrencyCode cannot be null or empty.");
            Validate.notNullOrEmpty(currencyUnit, "CurrencyUnit cannot be null or empty.");
            Validate.notNull(isConsumable, "IsConsumable cannot be null or empty.");

            // receipt gets the same non-empty check as the other required strings. In
            // PurchaseClient it always comes from the SDK's getJsonString().
            Validate.notNullOrEmpty(receipt, "mReceipt cannot be null or empty.");

            // Arguments follow the constructor's parameter order one for one. The optional fields
            // (productDesc, orderId, passThroughParam, the two URLs, the reserved fields,
            // verifyUrl and udpSignature) pass through unchecked and may be null.
            return new PurchaseData(productId, productName, price, priceString, currencyUnit, currencyCode,
                    productDesc, productType, isConsumable, paymentId, purchaseId, orderId, purchaseDate,
                    passThroughParam, productImageUrl, productDownloadUrl, reserved1, reserved2, verifyUrl, udpSignature, receipt);
        }
    }


}
