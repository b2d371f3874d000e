/*
 * Handles login by reprocessing every purchase through the inherited reprocessAllPurchases, then
 * returns null as its Void result. Any IapException from that step propagates to the caller. The
 * test-only constructor differs only in taking an explicit AuditLogger.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.audit.AuditLogger;

class LoginTask extends ReprocessPurchasesTask<Void> {

    LoginTask(@NonNull GoogleIapClient iapClient, @Nullable IapAccount account) {
        super(iapClient, "LOGIN", account);
    }

    @VisibleForTesting
    LoginTask(@NonNull GoogleIapClient iapClient,
              @Nullable IapAccount account,
              @NonNull AuditLogger auditLogger) {
        super(iapClient, "LOGIN", account, auditLogger);
    }

    @WorkerThread
    @Override
    public @NonNull Void call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the login task.");

        reprocessAllPurchases();

        return null;
    }
}
