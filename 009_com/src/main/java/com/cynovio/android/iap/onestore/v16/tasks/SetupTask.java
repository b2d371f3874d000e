/*
 * Starts OneStore billing setup by handing the listener given at construction to startSetup. call
 * first invokes Validate.runningOnUiThread, so, unlike the worker-thread query tasks, it is meant
 * for the UI thread.
 */
package com.cynovio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.util.Validate;

/**
 * The type of setup task for the OneStore billing service.
 */
public final class SetupTask extends OneStoreIapTask<Void> {
    @NonNull
    private final IapService.SetupFinishedListener setupFinishedListener;

    SetupTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
              @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", userId);
        this.setupFinishedListener = setupFinishedListener;
    }

    /**
     * {@inheritDoc}
     *
     * @see #startSetup(IapService.SetupFinishedListener)
     */
    @Override
    @NonNull
    public Void call() throws IapException {
        Validate.runningOnUiThread();
        startSetup(setupFinishedListener);
        // null is the only value a Void can have, so any setup outcome must reach the caller
        // through the listener passed to startSetup.
        return null;
    }
}
