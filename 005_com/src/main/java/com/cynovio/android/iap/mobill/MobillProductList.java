/*
 * Reads the product query reply. It supplies the market app id, which queryProductStatus compares
 * with the package name, and turns the products array into MobillProduct objects.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MobillProductList {
    private static final String KEY_MARKET_APP_ID = "marketAppId";
    private static final String KEY_PRODUCTS = "products";

    @NonNull
    private final String json;
    @NonNull
    private final JSONObject jsonObject;

    MobillProductList(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Nullable
    String getMarketAppId() {
        return JsonUtil.getOptionalString(jsonObject, KEY_MARKET_APP_ID);
    }

    @NonNull
    List<MobillProduct> getProducts() {
        final JSONArray array = jsonObject.optJSONArray(KEY_PRODUCTS);
        // A missing or empty "products" array gives an empty mutable list, never null.
        if (array == null || array.length() == 0) {
            return new ArrayList<>();
        }

        final List<MobillProduct> products = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            // Entries that are not JSON objects are skipped, so [{...}, 5, {...}] gives two
            // products.
            final JSONObject object = array.optJSONObject(i);
            if (object != null) {
                products.add(new MobillProduct(object));
            }
        }
        return products;
    }

    @Override
    @NonNull
    public String toString() {
        return "MobillProducts: " + json;
    }
}
