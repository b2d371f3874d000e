/*
 * Read-only view over the "result" object of a product-details response. The scalar getters fall
 * back to 0, null or false when a key is missing or JSON null, while getProductDetailsList throws
 * if "productList" is absent. The JSON text is captured once for toString.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryProductDetailsResult  {

    private static final String APP_SEQ_KEY = "appSeq";
    private static final String APP_ID_KEY = "appId";
    private static final String APP_USING_STATUS_KEY = "appUsingStatus";

    /**
     * Taken at construction; jsonObject holds the caller's object itself, so later edits to it
     * show in the getters but not in toString.
     */
    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject jsonObject;

    QueryProductDetailsResult(@NonNull JSONObject json) {
        this.jsonString = json.toString();
        this.jsonObject = json;
    }

    QueryProductDetailsResult(@NonNull String json) throws JSONException {
        this(new JSONObject(json));
    }

    long getAppSeq() {
        // isNull is true for both a missing key and JSON null, giving 0; optLong also gives 0 when
        // the value cannot be read as a number.
        return jsonObject.isNull(APP_SEQ_KEY) ? 0 : jsonObject.optLong(APP_SEQ_KEY, 0);
    }

    @Nullable
    String getAppId() {
        return jsonObject.isNull(APP_ID_KEY) ? null : jsonObject.optString(APP_ID_KEY, null);
    }

    boolean isAppUsing() {
        String appUsingStatus = jsonObject.isNull(APP_USING_STATUS_KEY) ? null : jsonObject.optString(APP_USING_STATUS_KEY, null);
        // Matches "USE" ignoring case, so "use" counts; any other, missing or null status gives
        // false.
        return appUsingStatus != null && appUsingStatus.equalsIgnoreCase("USE");
    }

    @NonNull
    List<MobillProductDetails> getProductDetailsList() throws JSONException {
        // Products are added in array order; an empty array gives an empty list, while an element
        // that is not an object makes getJSONObject throw and fails the whole call.
        JSONArray jsonArray = jsonObject.getJSONArray("productList");
        List<MobillProductDetails> productList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject productJson = jsonArray.getJSONObject(i);
            if (productJson != null) {
                productList.add(new MobillProductDetails(productJson));
            }
        }
        return productList;
    }

    @NonNull
    @Override
    public String toString() {
        return "QueryProductDetailsResult: " + jsonString;
    }
}
