package com.cynovio.android.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Network state from {@link ConnectivityManager}. Needs the ACCESS_NETWORK_STATE permission;
 * without it the network counts as absent.
 */
@SuppressWarnings("deprecation")
public final class NetworkManager {

    /**
     * {@link #getType(Context)} result when no network is connected.
     */
    private static final int TYPE_NONE = -1;

    private NetworkManager() {
    }

    /**
     * @return true if the active network is connected
     */
    public static boolean isConnected(@NonNull Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return the connected network's ConnectivityManager type (1 = Wi-Fi, 0 = mobile, ...), or -1
     * when none is connected
     */
    public static int getType(@NonNull Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    /**
     * Registers the receiver for connectivity changes. Android delivers the current state at once,
     * then each change.
     */
    public static void registerReceiver(@NonNull Context context, @NonNull NetworkReceiver receiver) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Context appContext = getApplicationContext(context);
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters the receiver; a receiver that is not registered is ignored.
     */
    public static void unregisterReceiver(@NonNull Context context, @NonNull NetworkReceiver receiver) {
        try {
            getApplicationContext(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Not registered.
        }
    }

    @Nullable
    static NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    @NonNull
    private static Context getApplicationContext(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }
}
