package com.cynovio.android.iap.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;

/**
 * Helpers shared by the store modules.
 */
public final class IapHelper {

    private IapHelper() {
    }

    /**
     * The SIM's country, else the locale's, else "ZZ" (unknown), so never empty.
     */
    @NonNull
    public static String getCountryCode(@NonNull Context context) {
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        return TextUtil.isEmpty(countryCode) ? "ZZ" : countryCode;
    }

    public static boolean isConsumable(@NonNull IapProduct product) {
        return "CONSUMABLE".equals(product.getProductType());
    }

    public static boolean isAutoRenewable(@NonNull IapProduct product) {
        return "AUTO_RENEWABLE".equals(product.getProductType());
    }

    public static boolean isConsumableAutoRenewable(@NonNull IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equals(product.getProductType());
    }

    /**
     * 1,500,000 micros give 1.5.
     */
    public static float priceFloatValueOfMicros(long priceAmountMicros) {
        return priceAmountMicros / 1_000_000f;
    }
}
