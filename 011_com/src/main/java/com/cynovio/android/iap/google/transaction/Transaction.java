package com.cynovio.android.iap.google.transaction;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Transaction {
    @NonNull
    private final String productId;

    /**
     * Package-private, so every subclass lives in this package.
     */
    Transaction(@NonNull String productId) {
        this.productId = productId;
    }

    @NonNull
    public abstract String getProductType();

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public abstract String getObfuscatedAccountId();

    /**
     * Calls equals on the subclass's non-null value, so a null argument gives false.
     */
    public boolean matchesObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
        return getObfuscatedAccountId().equals(obfuscatedAccountId);
    }

    @CallSuper
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt skips null values; subclasses call this first and add their own keys.
        return new JSONObject()
                .putOpt("productType", getProductType())
                .putOpt("productId", productId)
                .putOpt("obfuscatedAccountId", getObfuscatedAccountId());
    }

    /**
     * Returns null instead of throwing when toJson fails.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toPrettyJsonString() {
        try {
            // Indents nested values by two spaces per level.
            return toJson().toString(2);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
