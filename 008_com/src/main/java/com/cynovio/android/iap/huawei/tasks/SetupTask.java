/*
 * Starts the Huawei IAP setup through the inherited startSetup, passing the listener supplied at
 * construction. Validate checks the UI thread before setup starts. call returns null, so any setup
 * outcome comes through the listener rather than the return value.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;
import com.cynovio.android.util.Validate;

/**
 * Task for setting up the Huawei IAP.
 */
final class SetupTask extends AbstractHuaweiIapTask<Void> {

    @NonNull
    private final IapService.SetupFinishedListener setupFinishedListener;

    SetupTask(@NonNull HuaweiIapClient iapClient, @Nullable String userId, @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, "SETUP", userId);
        this.setupFinishedListener = setupFinishedListener;
    }

    SetupTask(@NonNull HuaweiIapClient iapClient, @Nullable String userId, @NonNull AuditLogger iapAuditLogger, @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(iapClient, iapAuditLogger, "SETUP", userId);
        this.setupFinishedListener = setupFinishedListener;
    }

    @Override
    @NonNull
    public Void call() throws IapException {
        // Done before startSetup, so a failed check stops setup from starting.
        Validate.runningOnUiThread();

        startSetup(setupFinishedListener);

        return null;
    }

}
