package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

/**
 * Stand-in: the Samsung In-App Purchase SDK's OnPaymentListener.
 */
public interface OnPaymentListener {
    void onPayment(ErrorVo error, PurchaseVo purchase);
}
