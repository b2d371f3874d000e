package com.cynovio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/**
 * Receives network changes registered with {@link NetworkManager#registerReceiver}. Each change
 * gives the active network's info, or null when there is no network.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceive(NetworkManager.getActiveNetworkInfo(context));
    }

    public abstract void onReceive(@Nullable NetworkInfo networkInfo);
}
