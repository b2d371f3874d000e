package com.cynovio.android.iap.onestore;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.util.Reflect;

/**
 * The helper class of {@link OneStoreIapService}.
 * <p>
 * You can use this helper to immediately call {@link OneStoreIapService}'s method.
 */
public final class OneStoreHelper {

    /**
     * Launches a login flow.
     * <p/>
     * The launching flow is to open a screen for login.
     *
     * @param activity The activity to open the login screen.
     * @param listener The listener for handling result.
     * @throws IllegalStateException If the IapService is not the {@link OneStoreIapService}.
     * @see OneStoreIapService#launchLoginFlow(Activity, OneStoreIapService.LoginFlowListener)
     */
    public static void launchLoginFlow(@NonNull Activity activity, @NonNull final OneStoreIapService.LoginFlowListener listener) {
        // Any exception, whether from the reflective lookup or from launchLoginFlow itself, is
        // swallowed and ends in the IllegalStateException below.
        try {
            // getService is invoked reflectively with no receiver instance; a null result fails
            // the instanceof check and leads to the exception.
            Object service = Reflect.invoke(CynoVioIap.class, null, "getService");
            if (service instanceof OneStoreIapService) {
                ((OneStoreIapService) service).launchLoginFlow(activity, listener);
                // Returning here is the only path that avoids the exception.
                return;
            }
        } catch (Exception ignored) {
        }

        throw new IllegalStateException("IapService is not OneStoreIapService.");
    }

    /**
     * Launches a update flow.
     * <p/>
     * The launching update flow is to open a screen for update or install.
     *
     * @param activity The activity to open the update or install screen.
     * @param listener The listener for handling result.
     * @throws IllegalStateException If the IapService is not the {@link OneStoreIapService}.
     * @see OneStoreIapService#launchUpdateOrInstallFlow(Activity, OneStoreIapService.UpdateFlowListener)
     */
    public static void launchUpdateOrInstallFlow(@NonNull Activity activity, @NonNull final OneStoreIapService.UpdateFlowListener listener) {
        // Same lookup and failure handling as launchLoginFlow; any exception from the update flow
        // also becomes IllegalStateException.
        try {
            Object service = Reflect.invoke(CynoVioIap.class, null, "getService");
            if (service instanceof OneStoreIapService) {
                ((OneStoreIapService) service).launchUpdateOrInstallFlow(activity, listener);
                return;
            }
        } catch (Exception ignored) {
        }

        throw new IllegalStateException("IapService is not OneStoreIapService.");
    }
}
