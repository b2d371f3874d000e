/*
 * Runs a login step that reprocesses the user's purchases of price type 0 through the inherited
 * reprocessAll, then returns null. A failed purchase query is swallowed inside reprocessAll, and
 * per-purchase failures are gathered there as results rather than thrown.
 */
package com.cynovio.android.iap.huawei.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.huawei.HuaweiIapClient;
import com.cynovio.android.iap.huawei.audit.AuditLogger;

/**
 * Task for login operation.
 */
class LoginTask extends ReprocessPurchasesTask<Void> {
    private static final String TAG = "LoginTask";

    LoginTask(@NonNull HuaweiIapClient iapClient, @Nullable String userId) {
        super(iapClient, "LOGIN", userId);
    }

    @VisibleForTesting
    LoginTask(@NonNull HuaweiIapClient iapClient, @NonNull AuditLogger iapAuditLogger, @Nullable String userId) {
        super(iapClient, iapAuditLogger, "LOGIN", userId);
    }

    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        // The list of per-purchase results is discarded, so the login outcome does not depend on
        // whether any purchase was processed successfully.
        reprocessAll();

        return null;
    }
}
