package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in: the Samsung In-App Purchase SDK's ProductVo, a product the store sells.
 */
public class ProductVo extends BaseVo {
    public ProductVo(String jsonString) {
        super(jsonString);
    }

    public String getShowStartDate() { return get("mShowStartDate"); }
    public String getShowEndDate() { return get("mShowEndDate"); }
}
