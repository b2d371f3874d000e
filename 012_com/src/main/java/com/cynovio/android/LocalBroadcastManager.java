package com.cynovio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

/**
 * Local (in-process) broadcasts of the SDK. Every call goes to the androidx
 * {@link androidx.localbroadcastmanager.content.LocalBroadcastManager} of the application, so
 * broadcasts sent through either class reach receivers registered through the other.
 */
public class LocalBroadcastManager {

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager delegate;

    private LocalBroadcastManager(@NonNull androidx.localbroadcastmanager.content.LocalBroadcastManager delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns a manager backed by the androidx instance; the androidx class keeps the one instance
     * per process.
     */
    @NonNull
    public static LocalBroadcastManager getInstance(@NonNull Context context) {
        return new LocalBroadcastManager(
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        delegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        delegate.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(@NonNull Intent intent) {
        return delegate.sendBroadcast(intent);
    }
}
