/*
 * Starts billing setup on the UI thread and passes completion to the given listener. call checks
 * the thread, hands the listener to startSetup, and returns null.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.util.Validate;

class SetupTask extends GoogleIapTask<Void> {
    @NonNull
    private final IapService.SetupFinishedListener setupFinishedListener;

    SetupTask(@NonNull GoogleIapClient iapClient,
              @Nullable IapAccount iapAccount,
              @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", iapAccount);
        this.setupFinishedListener = setupFinishedListener;
    }

    @VisibleForTesting
    SetupTask(@NonNull GoogleIapClient iapClient,
                       @Nullable IapAccount iapAccount,
                       @NonNull AuditLogger iapAuditLogger,
                       @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", iapAccount, iapAuditLogger);
        this.setupFinishedListener = setupFinishedListener;
    }

    @Override
    @NonNull
    public Void call() throws IapException {
        // Checked before anything else, so a call from another thread fails before setup begins.
        Validate.runningOnUiThread();

        startSetup(setupFinishedListener);

        // Void result: the outcome reaches setupFinishedListener, not the return value.
        return null;
    }
}
