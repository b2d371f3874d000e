package com.cynovio.android.iap.onestore;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.util.Reflect;

/**
 * Helper methods on using OneStore specific API.
 */
public final class OneStoreHelper {
    /**
     * Shows the login dialog provided by OneStore SDK.
     *
     * @param activity Activity
     * @param listener Listener
     */
    public static void launchLoginFlow(@NonNull Activity activity, @NonNull OneStoreIapService.LoginListener listener) {
        // Any exception from the reflective lookup or from the service call itself is swallowed
        // here and reported as the IllegalStateException below.
        try {
            // The current service is looked up by reflection.
            Object iapService = Reflect.invoke(CynoVioIap.class, null, "getService");
            if (iapService instanceof OneStoreIapService) {
                ((OneStoreIapService) iapService).launchLoginFlow(activity, listener);
                return;
            }
        } catch (Exception ignored) {
        }
        // Reached when no service is returned, when the service belongs to another store, or when
        // anything in the try block threw.
        throw new IllegalStateException("IapService is not OneStoreIapService.");
    }

    /**
     * Shows the update or install dialog provided by OneStore SDK.
     *
     * @param activity Activity
     * @param listener Listener
     */
    public static void launchUpdateOrInstallFlow(@NonNull Activity activity,
            @NonNull OneStoreIapService.UpdateListener listener) {
        // As in launchLoginFlow, failures inside this block are swallowed and end in the
        // IllegalStateException below.
        try {
            // The current service is looked up by reflection.
            Object iapService = Reflect.invoke(CynoVioIap.class, null, "getService");
            if (iapService instanceof OneStoreIapService) {
                ((OneStoreIapService) iapService).launchUpdateOrInstallFlow(activity, listener);
                return;
            }
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("IapService is not OneStoreIapService.");
    }
}
