package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in: the Samsung In-App Purchase SDK's PurchaseVo, the purchase a payment made.
 */
public class PurchaseVo extends OwnedProductVo {
    public PurchaseVo(String jsonString) {
        super(jsonString);
    }

    public String getOrderId() { return get("mOrderId"); }
    public String getVerifyUrl() { return get("mVerifyUrl"); }
    public String getUdpSignature() { return get("mUdpSignature"); }
}
