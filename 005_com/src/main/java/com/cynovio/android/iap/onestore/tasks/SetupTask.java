/*
 * Runs client setup as a task. It must be called on the UI thread, and completion is reported
 * through the given listener, not through the return value, which is always null.
 */
package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.util.Validate;

/**
 * The task that sets up the client.
 */
final class SetupTask extends OneStoreIapTask<Void> {

    /**
     * The listener handed to setup, which reports when setup finishes.
     */
    @NonNull
    private final IapService.SetupFinishedListener setupFinishedListener;

    SetupTask(@NonNull OneStoreClient iapClient, @Nullable String userId,
              @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", userId);
        this.setupFinishedListener = setupFinishedListener;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        // Unlike the query tasks marked as worker-thread code, setup is checked to be running on
        // the UI thread.
        Validate.runningOnUiThread();
        setup(setupFinishedListener);
        return null;
    }

}
