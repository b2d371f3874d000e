package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in: the Samsung In-App Purchase SDK's OwnedProductVo, a purchase the user owns.
 */
public class OwnedProductVo extends BaseVo {
    public OwnedProductVo(String jsonString) {
        super(jsonString);
    }

    public String getPaymentId() { return get("mPaymentId"); }
    public String getPurchaseId() { return get("mPurchaseId"); }
    public String getPurchaseDate() { return get("mPurchaseDate"); }
    public String getPassThroughParam() { return get("mPassThroughParam"); }
}
