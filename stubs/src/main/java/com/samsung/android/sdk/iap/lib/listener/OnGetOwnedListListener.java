package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

/**
 * Stand-in: the Samsung In-App Purchase SDK's OnGetOwnedListListener.
 */
public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedProducts);
}
