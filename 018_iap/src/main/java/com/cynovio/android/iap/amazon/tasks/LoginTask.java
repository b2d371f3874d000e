/*
 * Runs the login step as a task named LOGIN. call writes a debug log, then delegates to
 * reprocessConsumablePurchases, which it inherits from ReprocessPurchasesTask, and returns null.
 * An IapException from that step leaves call as thrown. The second constructor also takes an
 * IapAuditLogger.
 */
package com.cynovio.android.iap.amazon.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;

/**
 * Task for performing login operations.
 */
class LoginTask extends ReprocessPurchasesTask<Void> {
    private static final String logTag = "LoginTask";

    LoginTask(@NonNull AmazonIapClient iapClient, @Nullable String userId) {
        super(iapClient, "LOGIN", userId);
    }

    LoginTask(@NonNull AmazonIapClient iapClient,
              @Nullable String userId,
              @NonNull IapAuditLogger iapAuditLogger) {
        super(iapClient, "LOGIN", userId, iapAuditLogger);
    }

    /**
     * Declared NonNull, yet it returns null once the inherited reprocessing step finishes without
     * throwing.
     */
    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(logTag, "Execute the login task.");
        reprocessConsumablePurchases();
        return null;
    }
}
