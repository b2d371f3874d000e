/*
 * Starts setup by handing the stored listener to the inherited startSetup, after checking that the
 * call is on the UI thread. The Void result is always null.
 */
package com.cynovio.android.iap.mycard.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.mycard.MyCardIapClient;
import com.cynovio.android.util.Validate;

/**
 * Setup task.
 *
 */
public final class SetupTask extends MyCardIapTask<Void> {

    @NonNull
    private final IapService.SetupFinishedListener listener;

    SetupTask(@NonNull MyCardIapClient iapClient, @Nullable String userId, @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", userId);
        this.listener = setupFinishedListener;
    }

    @Override
    @NonNull
    public Void call() throws IapException {
        // The thread check runs before startSetup, so setup is never begun from another thread.
        Validate.runningOnUiThread();
        startSetup(listener);
        return null;
    }
}
