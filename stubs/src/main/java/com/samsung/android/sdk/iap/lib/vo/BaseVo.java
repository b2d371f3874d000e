package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in: the Samsung In-App Purchase SDK's BaseVo, an item of the store read from its JSON.
 */
public class BaseVo {
    private final String jsonString;
    private final JSONObject json;

    public BaseVo(String jsonString) {
        this.jsonString = jsonString;
        try {
            this.json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    String get(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getItemId() { return get("mItemId"); }
    public String getItemName() { return get("mItemName"); }
    public Double getItemPrice() { return json.optDouble("mItemPrice"); }
    public String getItemPriceString() { return get("mItemPriceString"); }
    public String getCurrencyUnit() { return get("mCurrencyUnit"); }
    public String getCurrencyCode() { return get("mCurrencyCode"); }
    public String getItemDesc() { return get("mItemDesc"); }
    public String getType() { return get("mType"); }
    public Boolean getIsConsumable() { return "Y".equals(get("mConsumableYN")); }
    public String getItemImageUrl() { return get("mItemImageUrl"); }
    public String getItemDownloadUrl() { return get("mItemDownloadUrl"); }
    public String getReserved1() { return get("mReserved1"); }
    public String getReserved2() { return get("mReserved2"); }
    public String getJsonString() { return jsonString; }
}
