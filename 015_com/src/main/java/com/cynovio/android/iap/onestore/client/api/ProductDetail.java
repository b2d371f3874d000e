package com.cynovio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product detail.
 */
public class ProductDetail {
    /**
     * The json instance of original json string.
     */
    private JSONObject json;

    /**
     * The product detail's price.
     */
    private final String price;

    /**
     * The product detail's productId.
     */
    private final String productId;

    /**
     * The product detail's type.
     */
    private final String type;

    /**
     * The product detail's title.
     */
    private final String title;

    /**
     * Instantiates a new product detail.
     *
     * @param jsonString the json string
     */
    ProductDetail(@NonNull String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
        // price, productId and type are required: getString throws JSONException if any is absent,
        // and construction fails.
        price = json.getString("price");
        productId = json.getString("productId");
        type = json.getString("type");
        // optString does not throw, so a missing title still builds the detail.
        title = json.optString("title");
    }

    /**
     * Gets the product price.
     *
     * @return the price
     */
    @NonNull
    public String getPrice() {
        return price;
    }

    /**
     * Gets the product productId.
     *
     * @return the productId
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Gets the product type.
     *
     * @return the type
     */
    @NonNull
    public String getType() {
        return type;
    }

    /**
     * Gets the product title.
     *
     * @return the title
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * Converts to string with json format of the product detail.
     *
     * @return the string
     */
    @Override
    public String toString() {
        try {
            // Pretty-prints with a two-space indent. The parsed object is kept only so this output
            // can be produced.
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to the default Object representation if JSON formatting fails.
        return super.toString();
    }
}
