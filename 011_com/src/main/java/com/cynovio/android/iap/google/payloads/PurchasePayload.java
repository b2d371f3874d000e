/*
 * Holds the product type and user ID that every developer payload carries, and converts them to
 * and from JSON under the keys productType and userId. Subclasses call the JSONObject constructor
 * to read these two fields. They override toJson, calling super first, to append their own keys.
 * toJsonString and toPrettyJsonString serialize through whichever toJson the runtime class
 * supplies.
 */
package com.cynovio.android.iap.google.payloads;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase payload.
 *
 */
public abstract class PurchasePayload {

    // JSON names
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";

    private final @NonNull String productType;
    private final @NonNull String userId;

    PurchasePayload(@NonNull String productType, @NonNull String userId) {
        this.productType = productType;
        this.userId = userId;
    }

    /**
     * getString throws JSONException when either key is absent, so a JSON object missing
     * productType or userId fails construction instead of yielding nulls.
     */
    PurchasePayload(@NonNull JSONObject json) throws JSONException {
        this(
                json.getString(KEY_PRODUCT_TYPE),
                json.getString(KEY_USER_ID)
        );
    }

    /**
     * Returns the product type.
     *
     * @return The product type
     */
    public @NonNull String getProductType() {
        return productType;
    }

    public @NonNull String getUserId() {
        return userId;
    }

    /**
     * Overrides must call this and add to the returned object; otherwise the shared keys drop out
     * of the serialized form.
     */
    @CallSuper
    protected @NonNull JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_PRODUCT_TYPE, productType)
                .putOpt(KEY_USER_ID, userId);
    }

    public @Nullable String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // A serialization failure is printed and reported as null rather than thrown, so
            // callers must check the result for null.
            e.printStackTrace();
            return null;
        }
    }

    public @Nullable String toPrettyJsonString() {
        try {
            // Indents two spaces per nesting level; the subclasses' toString uses this form.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
