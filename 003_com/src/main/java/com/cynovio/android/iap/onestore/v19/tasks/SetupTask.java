package com.cynovio.android.iap.onestore.v19.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.util.Validate;

/**
 * Task that sets up the IAP client.
 */
/* package */ final class SetupTask extends OneStoreIapTask<Void> {

    /**
     * Callback listener to listen setup result.
     */
    @NonNull
    private final IapService.SetupFinishedListener setupFinishedListener;

    /**
     * Constructor
     *
     * @param iapClient             IAP client
     * @param userId                user ID
     * @param setupFinishedListener setup callback
     */
    /* package */ SetupTask(@NonNull final OneStoreClient iapClient, @Nullable String userId,
            @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", userId);
        this.setupFinishedListener = setupFinishedListener;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        // Setup has to run on the UI thread, unlike the @WorkerThread reprocessing methods; the
        // check comes before the listener is passed on.
        Validate.runningOnUiThread();

        startSetup(setupFinishedListener);
        // The setup outcome goes to setupFinishedListener; the return value is always null.
        return null;
    }
}
