package com.cynovio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * SIM and network operator facts from {@link TelephonyManager}. Each returns null when the device
 * has no telephony service.
 */
public final class TelephonyInfo {

    private TelephonyInfo() {
    }

    /**
     * @return the SIM's ISO country code as TelephonyManager gives it (e.g. "kr"), or null/empty
     */
    @Nullable
    public static String getSimCountryIso(@NonNull Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        return manager != null ? manager.getSimCountryIso() : null;
    }

    /**
     * @return the SIM operator's MCC+MNC (e.g. "45005"), or null/empty
     */
    @Nullable
    public static String getSimOperator(@NonNull Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        return manager != null ? manager.getSimOperator() : null;
    }

    /**
     * @return the name of the registered network operator, or null/empty
     */
    @Nullable
    public static String getNetworkOperatorName(@NonNull Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        return manager != null ? manager.getNetworkOperatorName() : null;
    }

    @Nullable
    private static TelephonyManager getTelephonyManager(@NonNull Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
