/*
 * Holds one store product's details as an immutable value that can only be created through the
 * nested Builder, because the constructor is private. A caller chains Builder setters in any order
 * and then calls build. Build passes each required field (id, name, type, price, price text,
 * currency code and unit, consumable flag) to Validate with a message naming that field before
 * constructing the object. Optional fields such as description, display dates, image and download
 * URLs and the two reserved strings are passed along unchecked and may stay null. Getters return
 * the stored values as they are.
 */
package com.cynovio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * 상품정보 모델
 *
 */
public class GalaxyStoreProduct {
    @NonNull
    private final String productId;
    @NonNull
    private final String productName;
    /**
     * Kept as a boxed Double because the builder field starts null and build checks it as an
     * object; priceString is a separate required string and is not derived from price here.
     */
    @NonNull
    private final Double price;
    @NonNull
    private final String priceString;
    @NonNull
    private final String currencyUnit;
    @NonNull
    private final String currencyCode;
    @Nullable
    private final String productDesc; // Optional
    @NonNull
    private final String productType;
    /**
     * Stored boxed but filled from the constructor's primitive parameter, so it is never null once
     * constructed; isConsumable unboxes it on read.
     */
    @NonNull
    private final Boolean isConsumable;
    @Nullable
    private final String showStartDate;
    @Nullable
    private final String showEndDate;
    @Nullable
    private final String productImageUrl;
    @Nullable
    private final String productDownloadUrl;
    @Nullable
    private final String reserved1;
    @Nullable
    private final String reserved2;

    /**
     * Private so that build is the only way in; it copies arguments without checking them and
     * relies on build having run Validate on the required ones. Argument order matters because
     * several neighbouring parameters are Strings: currencyUnit comes before currencyCode, and
     * productDesc before productType.
     */
    private GalaxyStoreProduct(@NonNull String productId,
                               @NonNull String productName,
                               @NonNull Double price,
                               @NonNull String priceString,
                               @NonNull String currencyUnit,
                               @NonNull String currencyCode,
                               @Nullable String productDesc, @NonNull String productType,
                               boolean isConsumable,
                               @Nullable String showStartDate, @Nullable String showEndDate, @Nullable String productImageUrl,
                               @Nullable String productDownloadUrl,
                               @Nullable String reserved1, @Nullable String reserved2) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.priceString = priceString;
        this.currencyUnit = currencyUnit;
        this.currencyCode = currencyCode;
        this.productDesc = productDesc;
        this.productType = productType;
        this.isConsumable = isConsumable;
        this.showStartDate = showStartDate;
        this.showEndDate = showEndDate;
        this.productImageUrl = productImageUrl;
        this.productDownloadUrl = productDownloadUrl;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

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

    @Nullable
    public String getShowStartDate() {
        return showStartDate;
    }

    @Nullable
    public String getShowEndDate() {
        return showEndDate;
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
     * Returns the primitive; no getter exposes the boxed field.
     */
    public boolean isConsumable() {
        return isConsumable;
    }

    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productName;
        @Nullable
        private Double price;
        @Nullable
        private String priceString;
        @Nullable
        private String currencyUnit;
        @Nullable
        private String currencyCode;
        @Nullable
        private String productDesc;
        @Nullable
        private String productType;
        /**
         * Defaults to true, so a product counts as consumable unless setConsumable(false) is
         * called.
         */
        @Nullable
        private Boolean isConsumable = true;
        @Nullable
        private String showStartDate;
        @Nullable
        private String showEndDate;
        @Nullable
        private String productImageUrl;
        @Nullable
        private String productDownloadUrl;
        @Nullable
        private String reserved1;
        @Nullable
        private String reserved2;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setPrice(Double price) {
            this.price = price;
            return this;
        }

        public Builder setPriceString(@NonNull String priceString) {
            this.priceString = priceString;
            return this;
        }

        public Builder setCurrencyUnit(@NonNull String currencyUnit) {
            this.currencyUnit = currencyUnit;
            return this;
        }

        public Builder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Takes a primitive, so the boxed field can never be set to null through this setter.
         */
        public Builder setConsumable(boolean isConsumable) {
            this.isConsumable = isConsumable;
            return this;
        }

        public Builder setProductDesc(@Nullable String productDesc) {
            this.productDesc = productDesc;
            return this;
        }

        public Builder setShowStartDate(@Nullable String showStartDate) {
            this.showStartDate = showStartDate;
            return this;
        }

        public Builder setShowEndDate(@Nullable String showEndDate) {
            this.showEndDate = showEndDate;
            return this;
        }

        public Builder setProductImageUrl(@Nullable String productImageUrl) {
            this.productImageUrl = productImageUrl;
            return this;
        }

        public Builder setProductDownloadUrl(@Nullable String productDownloadUrl) {
            this.productDownloadUrl = productDownloadUrl;
            return this;
        }

        public Builder setReserved1(@Nullable String reserved1) {
            this.reserved1 = reserved1;
            return this;
        }

        public Builder setReserved2(@Nullable String reserved2) {
            this.reserved2 = reserved2;
            return this;
        }

        /**
         * Checks required fields in this fixed order, so when several are missing the first
         * failing check reports productId, then productName, then productType, and so on. Optional
         * fields pass through without any check. Each call builds a new product from the builder's
         * current state, so one builder can be reused.
         */
        public GalaxyStoreProduct build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product Name cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "ProductType cannot be null or empty.");

            // Price is a number, so only nullness is checked; zero or negative values pass through
            // unchanged.
            Validate.notNull(price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(priceString, "PriceString cannot be null or empty.");

            Validate.notNullOrEmpty(currencyCode, "CurrencyCode cannot be null or empty.");
            Validate.notNullOrEmpty(currencyUnit, "CurrencyUnit cannot be null or empty.");
            // Because of the true default and the primitive setter, this field always holds a
            // value by this point.
            Validate.notNull(isConsumable, "IsConsumable cannot be null or empty.");
            // Passes currencyUnit before currencyCode to match the constructor's parameter order;
            // swapping them would still compile because both are Strings.
            return new GalaxyStoreProduct(
                    productId, productName, price, priceString, currencyUnit, currencyCode,
                    productDesc, productType, isConsumable,
                    showStartDate, showEndDate, productImageUrl, productDownloadUrl,
                    reserved1, reserved2);
        }
    }
}
