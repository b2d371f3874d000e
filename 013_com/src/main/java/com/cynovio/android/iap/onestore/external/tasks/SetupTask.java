/*
 * Runs the base task's setup with the caller's listener and returns null, since the outcome goes
 * to the listener rather than the task value.
 */
package com.cynovio.android.iap.onestore.external.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.util.Validate;

/**
 * A task that runs setup.
 */
public final class SetupTask extends OneStoreIapTask<Void> {
    @NonNull
    private final IapService.SetupFinishedListener listener;

    SetupTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
              @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", userId);
        listener = setupFinishedListener;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        // Checks for the UI thread before setup, unlike the query tasks, which are marked for
        // worker threads.
        Validate.runningOnUiThread();
        runSetup(listener);
        return null;
    }
}
