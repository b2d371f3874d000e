/*
 * Task run for login whose only work is to reprocess all purchases through the inherited
 * reprocessAllPurchases, returning no value.
 */
package com.cynovio.android.iap.onestore.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.onestore.OneStoreClient;
import com.cynovio.android.iap.onestore.audit.AuditLogger;

final class LoginTask extends ReprocessPurchasesTask<Void> {

    private static final String TAG = "LoginTask";

    LoginTask(@NonNull OneStoreClient client, @Nullable String userId) {
        super(client, "LOGIN", userId);
    }

    @VisibleForTesting
    LoginTask(@NonNull OneStoreClient client, @Nullable String userId, @NonNull AuditLogger auditLogger) {
        super(client, "LOGIN", userId, auditLogger);
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        // Any IapException from reprocessing propagates, so a failed reprocess fails the login
        // task.
        reprocessAllPurchases();
        return null;
    }

}
